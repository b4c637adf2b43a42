/*
 * Shows the settings screen, where the user turns auto-login, an overall notification switch and
 * two push options on or off. onViewCreated creates a presenter and attaches this fragment to it,
 * and onDestroyView detaches it, so every handler runs between those two calls. onResume reads the
 * presenter's stored values back into the checkboxes, and onClick writes the user's changes to the
 * presenter before sending the full set of three flags to it. The overall notification box opens
 * the system notification settings and has no stored value of its own; it is refreshed from the
 * presenter on the next resume.
 */
package unnamed

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import com.rallator.trotpick.R
import com.rallator.trotpick.widget.PickTextView

/**
 * Acts as the presenter's view through WebViewContract and also serves as the single click
 * listener for every control on the screen.
 */
class SettingFragment : BaseFragment(), WebViewContract, View.OnClickListener {

    /**
     * Created again on each onViewCreated, so it is valid only while the fragment has a view.
     */
    lateinit var trotPickPresenter: TrotPickPresenter

    /**
     * Runs after onViewCreated and again each time the user returns from the system notification
     * settings, so the checkboxes match the presenter's current state.
     */
    override fun onResume() {
        super.onResume()
        // The overall box is overwritten here whatever the user tapped, because tapping it only
        // opens system settings.
        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_totalnoti).run {
            isChecked = trotPickPresenter.checkNotificaitonsEnabled()
        }

        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_totalnoti).run {
            // The two push options can be used only when notifications are on and a member id
            // exists. For example, with notifications on and memberId "" the else branch runs, and
            // both options are cleared and disabled.
            if (isChecked && !trotPickPresenter.memberId.isNullOrEmpty()) {
                requireView().findViewById<CheckBox>(R.id.setting_btn_chk_eventnoti).run {
                    isChecked = trotPickPresenter.isPushEventEnabled()
                    isEnabled = true
                }

                requireView().findViewById<CheckBox>(R.id.setting_btn_chk_favorienoti).run {
                    isChecked = trotPickPresenter.isPushEnabled()
                    isEnabled = true
                }
            } else {
                requireView().findViewById<CheckBox>(R.id.setting_btn_chk_eventnoti).run {
                    isChecked = false
                    isEnabled = false
                }

                requireView().findViewById<CheckBox>(R.id.setting_btn_chk_favorienoti).run {
                    isChecked = false
                    isEnabled = false
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must be a BaseActivity, or this cast throws.
        trotPickPresenter = TrotPickPresenter(activity!! as BaseActivity)
        trotPickPresenter.attachView(this)

        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_autologin).run {
            isChecked = trotPickPresenter.isAutoLoginEnabled()
        }

        (requireView().findViewById<PickTextView>(R.id.setting_text_version)).run {
            // Fills the version placeholder in the string resource with the name returned by
            // AppInfo.
            text = String.format(getString(R.string.str_setting_menu_version), AppInfo.getVersionName(activity!!))
        }

        // Both push options start cleared and disabled here, and onResume enables them when the
        // conditions allow.
        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_eventnoti).run {
            isEnabled = false
            isChecked = false
        }

        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_favorienoti).run {
            isEnabled = false
            isChecked = false
        }

        requireView().findViewById<ImageButton>(R.id.setting_btn_back).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_totalnoti).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_eventnoti).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_favorienoti).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.setting_btn_chk_autologin).setOnClickListener(this)
    }

    /**
     * A CheckBox has already toggled itself when this runs, so isChecked holds the user's new
     * choice.
     */
    override fun onClick(view: View) {
            when( view.id ) {
                R.id.setting_btn_chk_autologin -> {
                    (view as CheckBox).run {
                        // Without a member id the option cannot be stored and stays off
                        if (trotPickPresenter.memberId.isNullOrEmpty()) {
                            isChecked = false
                        } else {
                            // Stores the new auto-login choice first, so the read-backs below
                            // include it in what gets sent.
                            trotPickPresenter.setAutoLoginEnabled(isChecked)

                            var isPush = "N"
                            var isPushEvent = "N"
                            var isAutoLogin = "N"

                            // Each flag is read back from the presenter as "Y" or "N". The send
                            // call takes them in the order auto-login, push, push event.
                            if(trotPickPresenter.isAutoLoginEnabled()) {
                                isAutoLogin = "Y"
                            } else {
                                isAutoLogin = "N"
                            }

                            if(trotPickPresenter.isPushEnabled()) {
                                isPush = "Y"
                            } else {
                                isPush = "N"
                            }

                            if(trotPickPresenter.isPushEventEnabled()) {
                                isPushEvent = "Y"
                            } else {
                                isPushEvent = "N"
                            }

                            trotPickPresenter.sendAppSettings(isAutoLogin, isPush, isPushEvent, )
                        }
                    }
                }
                R.id.setting_btn_chk_totalnoti -> {
                    val intent: Intent = Intent()

                    // From API 26 the app-notification settings action and its package extra exist
                    // as platform constants. Older versions get the action string directly, with
                    // the package and uid passed as plain extras.
                    if (Build.VERSION.SDK_INT >= 26) {
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity!!.packageName)
                    } else {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", activity!!.packageName)
                        intent.putExtra("app_uid", activity!!.applicationInfo.uid)
                    }

                    // A negative request code asks for no result back. The new state is picked up
                    // by onResume instead.
                    startActivityForResult(intent, -1)
                }
                R.id.setting_btn_chk_eventnoti -> {
                    (view as CheckBox).run {
                        // Without a member id the option cannot be stored and stays off
                        if (trotPickPresenter.memberId.isNullOrEmpty()) {
                            isChecked = false
                        } else {
                            // Example: if after this call the presenter reports auto-login off,
                            // push on and push event on, the request becomes sendAppSettings("N",
                            // "Y", "Y").
                            trotPickPresenter.setPushEventEnabled(isChecked)

                            var isPush = "N"
                            var isPushEvent = "N"
                            var isAutoLogin = "N"

                            if(trotPickPresenter.isAutoLoginEnabled()) {
                                isAutoLogin = "Y"
                            } else {
                                isAutoLogin = "N"
                            }

                            if(trotPickPresenter.isPushEnabled()) {
                                isPush = "Y"
                            } else {
                                isPush = "N"
                            }

                            if(trotPickPresenter.isPushEventEnabled()) {
                                isPushEvent = "Y"
                            } else {
                                isPushEvent = "N"
                            }

                            trotPickPresenter.sendAppSettings(isAutoLogin, isPush, isPushEvent)
                        }
                    }


                }
                R.id.setting_btn_chk_favorienoti -> {
                    (view as CheckBox).run {
                        // Without a member id the option cannot be stored and stays off
                        if (trotPickPresenter.memberId.isNullOrEmpty()) {
                            isChecked = false
                        } else {
                            // Same flow as the event option, except that the value stored here is
                            // the one sent in the second argument.
                            trotPickPresenter.setPushEnabled(isChecked)
                            var isPush = "N"
                            var isPushEvent = "N"
                            var isAutoLogin = "N"

                            if(trotPickPresenter.isAutoLoginEnabled()) {
                                isAutoLogin = "Y"
                            } else {
                                isAutoLogin = "N"
                            }

                            if(trotPickPresenter.isPushEnabled()) {
                                isPush = "Y"
                            } else {
                                isPush = "N"
                            }

                            if(trotPickPresenter.isPushEventEnabled()) {
                                isPushEvent = "Y"
                            } else {
                                isPushEvent = "N"
                            }

                            trotPickPresenter.sendAppSettings(isAutoLogin, isPush, isPushEvent)
                        }
                    }
                }
                R.id.setting_btn_back -> {
                    // Hands the back press to the host activity, and does nothing while the
                    // fragment is detached.
                    if ( activity != null ) activity!!.onBackPressed()
                }
            }
    }

    /**
     * Detaching here pairs with the attach in onViewCreated. The next view creation builds a fresh
     * presenter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        trotPickPresenter.detach()
    }

    override fun handleBackPressed(): Boolean { return false }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set each time the view is created, not once per fragment instance.
        backStageName = "fragment_setting"
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * Finishes the host activity for either of the two listed callback ids and ignores all other
     * ids. It returns true in every case.
     */
    override fun onResultEvent(callbackId: Int, resultData: Any): Boolean {
        when(callbackId) {
            170, 2888 -> {
                if ( activity != null ) {
                    activity!!.finish()
                }
            }
        }
        return true
    }
}
