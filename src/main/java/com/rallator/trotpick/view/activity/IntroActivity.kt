/*
 * Runs the startup screen: onCreate checks the network, where the app's cache directory sits, the
 * accelerometer vendor and rooting, and only when all pass does it build the permission dialog,
 * ask the presenter for the push token and schedule a delayed navigation. Results come back
 * through onResultEvent as integer codes, which navigate, show update or error dialogs wired to
 * OptionClickListener actions, or finish. The routes to the main screen shown here call
 * navigateToMain, which acts only once an earlier call has set the initialized flag, then resets
 * first-run preferences, copies selected launch extras and starts MainActivity as a new task.
 */
package com.rallator.trotpick.view.activity

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.app.NotificationManager
import android.view.View

import com.rallator.trotpick.R

import java.util.concurrent.TimeUnit

import unnamed.AppLogger
import unnamed.BaseActivity
import unnamed.DelayedNavigation
import unnamed.DialogExitListener
import unnamed.EventTracker
import unnamed.NetworkChecker
import unnamed.PermissionDialog
import unnamed.ScreenTracker
import unnamed.StartupChecker
import unnamed.ToastUtil
import unnamed.WebViewContract

/**
 * 인트로 화면
 */
class IntroActivity : BaseActivity(), WebViewContract {
    /**
     * Created and attached at the start of onCreate, before any check, so it exists for every
     * later callback and for navigateToMain's second root check.
     */
    private lateinit var introPresenter: StartupChecker
    /**
     * Stays false until the first navigateToMain call and is never reset, so every later call may
     * navigate.
     */
    private var initialized = false
    /**
     * Assigned only when onCreate passes all checks; code 2004 arriving otherwise touches it
     * uninitialized and throws.
     */
    private lateinit var permissionDialog: PermissionDialog

    override fun isSplashSkippable(): Boolean = false

    /**
     * Finishes only this activity; other activities in the task are left alone.
     */
    override fun exitApp() {
        finish()
    }

    override fun onResultEvent(callbackId: Int, resultData: Any): Boolean {
        // Tracking calls fire once per level a code falls through, so code 60 logs received,
        // permission, default, update and request-check events before finishing.
        EventTracker.trackResultReceived()

        // Each nesting level tests one more code. Unknown codes show nothing.
        // The result is always true.
        when (callbackId) {
            // 메인 이동
            2001 -> navigateToMain()
            else -> {
                EventTracker.trackPermissionPath()
                when (callbackId) {
                    // 권한 체크
                    2004 -> {
                        // Cancelling the permission dialog stores show_permission as true and then
                        // counts as one navigateToMain call.
                        permissionDialog.setOnCancelListener {
                            val prefs = preferences()
                            ScreenTracker.trackPermissionCancel()
                            prefs.put("show_permission", true)
                            navigateToMain()
                        }
                        permissionDialog.show()
                    }
                    // 기본 로직
                    else -> {
                        EventTracker.trackDefaultPath()
                        when (callbackId) {
                            // 업데이트 안내 (취소 시 메인 이동)
                            2002 -> {
                                // resultData must be a String here, or the cast throws; the dialog
                                // pairs action 0 (main screen) with action 1 (store).
                                ToastUtil.show(this,
                                    (resultData as String) + getString(R.string.str_update_noti_application),
                                    getString(R.string.str_update_message_application),
                                    false,
                                    getString(R.string.str_update_btn_cancel),
                                    getString(R.string.str_update_btn_confirm),
                                    IntroActivity.OptionClickListener(0, this),
                                    IntroActivity.OptionClickListener(1, this))
                            }

                            else -> {
                                EventTracker.trackUpdatePath()
                                when (callbackId) {
                                    // 업데이트 안내 (취소 시 종료)
                                    2003 -> {
                                        // Same dialog as 2002, but pairs action 2 (finish) with
                                        // action 3 (store), so the user cannot skip the update.
                                        ToastUtil.show(this,
                                            (resultData as String) + getString(R.string.str_update_noti_application),
                                            getString(R.string.str_update_message_application),
                                            false,
                                            getString(R.string.str_update_btn_cancel),
                                            getString(R.string.str_update_btn_confirm),
                                            IntroActivity.OptionClickListener(2, this),
                                            IntroActivity.OptionClickListener(3, this))
                                    }

                                    else -> {
                                        EventTracker.trackRequestCheck()
                                        when (callbackId) {
                                            60 -> {
                                                finish()
                                            }

                                            else -> {
                                                EventTracker.trackCodeCheck()
                                                when (callbackId) {
                                                    2888 -> {
                                                        finish()
                                                    }

                                                    else -> {
                                                        EventTracker.trackExitPath()
                                                        // 서버 연결 오류
                                                        if (callbackId == 2999) {
                                                            // Single-button dialog whose action 4 finishes the
                                                            // activity.
                                                            ToastUtil.show(this,
                                                                getString(R.string.str_error_web_connect_failed0),
                                                                false,
                                                                IntroActivity.OptionClickListener(4, this))
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Order matters: the presenter is attached first, then each failed check returns early so no
     * permission dialog or delayed navigation is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        introPresenter = StartupChecker(this)
        introPresenter.attachView(this)

        if (!NetworkChecker.isNetworkConnected(this)) {
            // Without a network the exit dialog is shown and nothing else in onCreate runs.
            ToastUtil.show(this, getString(R.string.str_not_network_connect), false, DialogExitListener(0, this))
            return
        } else {
            // checkAppCopy
            var isAppCopy = false

            val path = cacheDir.absolutePath
            // Requires a cache path of at least ten characters, or substring throws.
            val root = path.substring(0, 10)
            val indexRoot = path.indexOf(root)
            val indexPackage = path.indexOf(packageName)
            AppLogger.log("checkAppCopy :::::: $indexRoot, $indexPackage")
            // The copy flag depends on where the package name first appears in the cache path:
            // past index 30 it is set; if the name is absent, indexOf gives -1 and the flag stays
            // false.
            if (indexRoot > 0 || indexPackage > 30) {
                isAppCopy = true
            }
            // checkSensor
            var noneSensor = false
            EventTracker.trackStartupCheck()
            if (!isAppCopy) {
                // Below Android 8.0 (API 26) only; on later versions noneSensor stays false and
                // the sensor test is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    try {
                        // check sensor
                        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                        val accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                        AppLogger.log("check sensor :::::: $accelerSensor")
                        if (accelerSensor != null) {
                            // A vendor string containing either AOSP marker, a missing
                            // accelerometer, or any exception while querying marks the device as
                            // lacking a real sensor.
                            if (accelerSensor.vendor.contains("AOSP")
                                || accelerSensor.vendor.contains("Android Open Source Project")) {
                                // 안드로이드 에뮬레이터
                                noneSensor = true
                            }
                        } else {
                            noneSensor = true
                        }
                    } catch (e: Exception) {
                        AppLogger.log("check sensor :::::: Exception")
                        e.printStackTrace()
                        noneSensor = true
                    }

                }
            }
            if (!isAppCopy && !noneSensor) {
                // A rooted device makes onCreate return with no dialog shown here.
                val isRootingDevice = introPresenter.checkRootingDevice() // 루팅 검사
                if (!isRootingDevice) {
                    permissionDialog = PermissionDialog(this)

                    // Delay is 1000 ms times 1.5, giving 1500 ms; the no-argument Handler posts on
                    // the looper of the thread running onCreate.
                    introPresenter.checkFcmToken()
                    // Navigate to main screen with delay
                    Handler().postDelayed(DelayedNavigation(this),
                        (TimeUnit.SECONDS.toMillis(1) * 1.5).toLong())
                } else {
                    return
                }
            } else {
                ToastUtil.show(this, getString(R.string.str_running_appcopy), false, DialogExitListener(1, this))
                return
            }

        }
    }

    /**
     * Actions 0 go to main, 1 and 3 open the store, and 2 and 4 finish. Any other value throws.
     */
    class OptionClickListener(private val action: Int, private val activity: IntroActivity) : View.OnClickListener {
        /**
         * The action code is fixed when the listener is built, so onClick only dispatches on that
         * stored value.
         */
        override fun onClick(v: View) {
            when (action) {
                0 -> {
                    activity.navigateToMain()
                }
                1 -> {
                    // 업데이트 확인
                    activity.openStore()
                }
                2 -> {
                    activity.finish()
                }
                3 -> {
                    // 업데이트 확인
                    activity.openStore()
                }
                4 -> {
                    activity.finish()
                }
                else -> throw NullPointerException()
            }
        }

    }

    // Navigates only on the second call; the first call just marks it ready.
    fun navigateToMain() {
        // The first call falls through to set the flag; each later call navigates if the root
        // check passes, so two calls from any callers are needed.
        if (initialized) {
            // Root state is checked again here because navigation can be triggered from dialogs
            // and callbacks long after onCreate.
            if (!introPresenter.checkRootingDevice()) { // 루팅 검사
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Clears every notification this app has posted before the main screen opens.
                notificationManager.cancelAll()
                var prefs = introPresenter.getPreferenceUtil()
                ScreenTracker.trackAutoLogin()
                // Runs once per install: after this block isAutoLogin exists, so memberid, isPush
                // and isAutoLogin are written only the first time.
                if (!prefs.contains("isAutoLogin")) { //처음 setting try Auto-login
                    AppLogger.log("initAutoLogin PREF_KEY_AUTO_LOGIN true")
                    prefs = introPresenter.getPreferenceUtil()
                    ScreenTracker.trackMemberReset()
                    prefs.put("memberid", "")
                    prefs = introPresenter.getPreferenceUtil()
                    ScreenTracker.trackPushReset()
                    prefs.put("isPush", false)
                    prefs = introPresenter.getPreferenceUtil()
                    ScreenTracker.trackAutoLogin()
                    prefs.put("isAutoLogin", false)
                }
                val mainIntent = Intent(this@IntroActivity, MainActivity::class.java)
                // NEW_TASK with CLEAR_TASK makes MainActivity the task root, so Back cannot return
                // to this screen.
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                if (intent != null) {
                    if (intent.extras != null) {
                        for (key in intent.extras!!.keySet()) {
                            AppLogger.debug("getMainIntent() intent key=" + key + ", value=" + intent.extras!!.get(key))
                            ScreenTracker.trackTypeExtra()
                            // Only keys containing type or url are forwarded, read as Strings; for
                            // example push_type and urlLink are copied, id is dropped, and a
                            // non-String value arrives as null.
                            if (key.contains("type")) {
                                mainIntent.putExtra(key, intent.getStringExtra(key))
                            } else {
                                ScreenTracker.trackUrlExtra()
                                if (key.contains("url")) {
                                    mainIntent.putExtra(key, intent.getStringExtra(key))
                                }
                            }
                        }

                    }
                    if (intent.data != null)
                        // The launch URI is passed on unchanged, so deep links reach MainActivity.
                        mainIntent.data = intent.data
                }
                startActivity(mainIntent)
                finish()
            }

        }
        // Set after the check, so on the first call the navigation block above is skipped.
        initialized = true
    }

}
