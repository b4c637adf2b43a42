/*
 * Runs startup checks for an activity: rooted-device detection, FCM token fetch and registration,
 * and an app-version check whose outcome reaches the view as a numeric code through
 * handleVersionResult. checkFcmToken goes straight on to checkAppVersion when the token task fails
 * or yields a blank token. Otherwise it sends the encrypted token through a chain whose mappers
 * and consumers each receive this presenter. Network calls run on the Rx IO scheduler and are
 * observed on the main thread, so view calls and dialogs happen on the UI thread. The network
 * module and preferences come lazily from the activity's Koin scope.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.rallator.trotpick.R
import com.rallator.trotpick.TrotPickApplication
import com.rallator.trotpick.network.NetworkModule
import com.rallator.trotpick.utils.SecurityAes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import org.koin.android.ext.android.inject

class StartupChecker(val activity: BaseActivity) : BasePresenter<WebViewContract>() {
    /**
     * Koin's inject returns a lazy delegate, so the lookup happens on first use rather than at
     * construction.
     */
    private val networkModule: NetworkModule by activity.inject()
    private val preferenceUtil: PreferenceUtil by activity.inject()

    /**
     * Java callers see this getter as preferenceUtil().
     */
    @JvmName("preferenceUtil")
    fun getPreferenceUtil() = preferenceUtil

    /**
     * The Disposable returned by subscribe is not kept, so the request is not tied to a lifecycle.
     * The isFinishing check inside the success handler is what stops work once the activity is
     * finishing.
     */
    @SuppressLint("CheckResult")
    fun checkAppVersion() {
        networkModule.apiService.fetchVersionInfo("https://files.example/carriage/app/files/version/version.0.html")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    AppLogger.instance.info("postAppVer it=${it.body.code}")
                    if (!activity.isFinishing) {
                        if (it.body.isSuccess()) {
                            val appVersion = AppVersionUtil.instance.getAppVersion(activity)
                            // The response's url is compared as a version string against the
                            // installed version. States 0, 1 and 2 each pick a branch, and any
                            // other value makes no view call. If url is null, the !! throws inside
                            // onNext, and RxJava routes that to the error handler below, which
                            // reports 2001.
                            val updateState = AppVersionUtil.instance.compareVersion(appVersion, it.body.url!!)
                            AppLogger.instance.info("postAppVer updateState=$updateState")
                            if (updateState == 0) { // 최신 버전
                                EventTracker.instance.trackVersionCheck()
                                // With the show_permission preference set, the view gets 2001;
                                // otherwise it gets 2004. Both calls pass true.
                                if (preferenceUtil.getBoolean("show_permission")) {
                                    // When no view is attached, nothing is tracked or reported.
                                    // The Elvis to Unit only gives the expression a value.
                                    view?.apply {
                                        NavigationActions.instance.trackPermissionShown()
                                        handleVersionResult(2001, true)
                                    } ?: Unit
                                } else {
                                    view?.apply {
                                        NavigationActions.instance.trackNoUpdate()
                                        handleVersionResult(2004, true)
                                    } ?: Unit
                                }
                            } else if (updateState == 1) {
                                // State 1 passes 2002 plus the url to the view, and state 2 below
                                // passes 2003 plus the url.
                                view?.apply {
                                    NavigationActions.instance.trackOptionalUpdate()
                                    handleVersionResult(2002, it.body.url!!)
                                } ?: Unit
                            } else if (updateState == 2) {
                                view?.apply {
                                    NavigationActions.instance.trackForceUpdate()
                                    handleVersionResult(2003, it.body.url!!)
                                } ?: Unit
                            }
                        } else {
                            NavigationActions.instance.trackAppInfoFail()
                            // 정상 미 동작시 메세지 보여주기
                            if (40 == it.body.code) {
                                var errTitle = it.body.title ?: ""
                                var errMessage = it.body.message ?: ""
                                ToastUtil.showDialog(activity,
                                        "시스템 점검",
                                        errTitle + "\n\n" + errMessage,
                                        false,
                                        "",
                                        activity.getString(R.string.str_common_confirm),
                                        null, VersionDialogListener(this))
                            } else {
                                AppLogger.instance.error("startAppInfoApi fail=${it.body.code}")
                            }
                        }
                    }
                }, {
                    // Any request or handler error leads to the same 2001/true call used when
                    // show_permission is set.
                    view?.apply {
                        NavigationActions.instance.trackPermissionShown()
                        handleVersionResult(2001, true)
                    } ?: Unit
                    AppLogger.instance.info("postAppVer error ${it.message}")
                    it.printStackTrace()
                }, CompletionLogger)
    }

    /**
     * Only isRootingDevice decides the result. hasRootingApp is always evaluated but only goes
     * into the analytics bundle; for example, not rooted with a rooting app present still returns
     * false. When the result is true, a dialog is shown whose click finishes the activity.
     */
    fun checkRootingDevice(): Boolean {
        val isRooting = AppVersionUtil.instance.isRootingDevice()
        val haveRootingApp = AppVersionUtil.instance.hasRootingApp(activity)
        if (isRooting) {
            val b = Bundle()
            // The value is stored as text such as "true or false".
            b.putString("rooting_device", isRooting.toString() + " or " + haveRootingApp)
            b.putString("checkGooglePlayService", Build.VERSION.SDK_INT.toString() + " " + Build.FINGERPRINT)
            (activity.application as TrotPickApplication).getAnalytics().logEvent("rooting_event", b)

            ToastUtil.showDialog(this.activity, activity.getString(R.string.str_check_phone_rooting),
                    View.OnClickListener { this.activity.finish() })
            return true
        }
        AppLogger.instance.info("checkRootingDevice=false")
        return false
    }

    fun checkFcmToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                val firebaseParam = Bundle()
                // 전반적으로 Task 실패시 서버로 토큰확인 API 소스에서는 바로 다음으로 넘김
                if (!task.isSuccessful) {
                    AppLogger.instance.error("fcmTokenCheck failed " + task + ".exception")
                    firebaseParam.putString("err_message", task.exception?.message)
                    (activity.application as TrotPickApplication).getAnalytics().logEvent("fcmtoken_task_false", firebaseParam)
                    checkAppVersion()
                    return
                }

                // Get new Instance ID token
                val token = task.result?.token
                // Log
                AppLogger.instance.error("fcmTokenCheck token=" + token)
                // TextUtils.isEmpty also treats null as empty, so both a null token and a
                // whitespace-only token take this branch.
                if (TextUtils.isEmpty(token?.trim())) {
                    (activity.application as TrotPickApplication).getAnalytics().logEvent("fcmtoken_task_empty", firebaseParam)
                    checkAppVersion()
                    return
                }
                // When the activity is finishing, registration is skipped, but the token is still
                // tracked and stored below.
                if (!activity.isFinishing) {
                    NavigationActions.instance.trackTokenRegistration()
                    // The first argument is an empty string. The platform tag, app version and
                    // token are each encrypted with SecurityAes before sending.
                    networkModule.apiService.registerPushToken("", SecurityAes.encrypt("And"),
                            SecurityAes.encrypt(AppVersionUtil.instance.getAppVersion(activity)),
                            SecurityAes.encrypt(token!!))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .map(TokenMapper(this@StartupChecker))
                            .map(TokenPassThrough.instance)
                            .subscribe(TokenSuccessConsumer(this@StartupChecker), TokenErrorConsumer(this@StartupChecker))
                }
                // This runs whether or not registration was sent. The token is non-null here
                // because the blank check above returned earlier.
                EventTracker.instance.trackFcmToken()
                preferenceUtil.putString("fcm_token", token!!)
            }
        })
    }
}
