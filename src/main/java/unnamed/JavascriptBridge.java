/*
 * Exposes @JavascriptInterface methods to page scripts, turning each call into a NavigationActions
 * call plus one onAction callback on the stored listener. bridgeAction parses a JSON action and
 * param and dispatches on the action name; the other methods each handle one purpose and forward
 * one value. Every callback passes an integer code first, then a string or a boolean, with the
 * other argument null. Where a method parses JSON, malformed input throws JSONException before any
 * navigation or callback.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对HTML提供的JS桥<br/>
 */
public final class JavascriptBridge
{
    // ////////////////////////////////////////////////////////////////////
    // MARK - 成员变量
    public final WebActionListener actionListener;

    // ////////////////////////////////////////////////////////////////////
    // MARK - 构造方法
    public JavascriptBridge(WebActionListener actionListener)
    {
        // Checked up front because every dispatch path below calls this listener.
        ArgChecks.checkNotNull(actionListener, "actionListener");
        this.actionListener = actionListener;
    }

    // ////////////////////////////////////////////////////////////////////
    // MARK - JavascriptInterface
    /**
     * 跳转动作
     */
    @JavascriptInterface
    public final void bridgeAction(String strAction) throws JSONException
    {
        // A null string is logged as the text null, since concat throws on a null argument.
        AppLogger.instance.log("bridgeAction strAction=".concat(strAction != null ? strAction : "null"));
        // A null action string is only logged, with no tracking, navigation or callback.
        if (strAction != null)
            {
                // Expects an object such as {"action":"goToVote","param":"x"}; optString yields an
                // empty string for a missing key, so a missing action matches no branch.
                JSONObject jo = new JSONObject(strAction);
                String action = jo.optString("action");
                String param = jo.optString("param");

                //根据不同的跳转动作，跳转不同的页面
                EventTracker.instance.trackGoToMain();
                if (ArgChecks.areEqual(action, "goToMain"))
                    {
                        NavigationActions.instance.goToMain();
                        // The listener gets this branch's fixed code and the raw param; returning
                        // here stops the later trackers.
                        actionListener.onAction(101, param, null);
                        return;
                    }

                // Each tracker runs before its own comparison, so an action also fires the
                // trackers of every branch above it: goToVote runs trackGoToMain, then
                // trackGoToVote.
                EventTracker.instance.trackGoToVote();
                if (ArgChecks.areEqual(action, "goToVote"))
                    {
                        NavigationActions.instance.goToVote();
                        actionListener.onAction(111, param, null);
                        return;
                    }

                EventTracker.instance.trackGoToFavorie();
                // Matched exactly as spelled, so the page must send goToFavorie.
                if (ArgChecks.areEqual(action, "goToFavorie"))
                    {
                        NavigationActions.instance.goToFavorite();
                        actionListener.onAction(121, param, null);
                        return;
                    }

                EventTracker.instance.trackGoToCharge();
                if (ArgChecks.areEqual(action, "goToCharge"))
                    {
                        NavigationActions.instance.goToCharge();
                        actionListener.onAction(131, param, null);
                        return;
                    }

                EventTracker.instance.trackGoToSetting();
                if (ArgChecks.areEqual(action, "goToSetting"))
                    {
                        NavigationActions.instance.goToSetting();
                        actionListener.onAction(142, param, null);
                        return;
                    }

                EventTracker.instance.trackLogout();
                if (ArgChecks.areEqual(action, "logout"))
                    {
                        NavigationActions.instance.logout();
                        actionListener.onAction(160, param, null);
                        return;
                    }

                EventTracker.instance.trackShowChargeOffer();
                if (ArgChecks.areEqual(action, "showChargeOffer"))
                    {
                        NavigationActions.instance.showChargeOffer();
                        actionListener.onAction(161, param, null);
                        return;
                    }

                EventTracker.instance.trackOpenInternal();
                if (ArgChecks.areEqual(action, "openInternal"))
                    {
                        NavigationActions.instance.openInternal();
                        actionListener.onAction(163, param, null);
                        return;
                    }

                EventTracker.instance.trackOpenExternal();
                if (ArgChecks.areEqual(action, "openExternal"))
                    {
                        NavigationActions.instance.openExternal();
                        actionListener.onAction(164, param, null);
                        return;
                    }

                EventTracker.instance.trackDisjoin();
                if (ArgChecks.areEqual(action, "disjoin"))
                    {
                        NavigationActions.instance.disjoin();
                        actionListener.onAction(170, param, null);
                        return;
                    }

                // An unrecognized action runs all eleven trackers and returns without navigation
                // or callback.
                EventTracker.instance.trackDeleteCookie();
                if (ArgChecks.areEqual(action, "deleteCookie"))
                    {
                        NavigationActions.instance.deleteCookie();
                        actionListener.onAction(172, param, null);
                        return;
                    }
            }
    }

    @JavascriptInterface
    public final void loginSuccess(String loginInfo)
    {
        // The login string is forwarded unparsed, and its content is kept out of the log line.
        ArgChecks.checkNotNull(loginInfo, "loginInfo");
        AppLogger.instance.log("loginSuccess loginInfo=<redacted>");
        NavigationActions.instance.loginSuccess();
        actionListener.onAction(165, loginInfo, null);
    }

    @JavascriptInterface
    public final void sendCertification(String certifiData)
    {
        ArgChecks.checkNotNull(certifiData, "certifiData");
        AppLogger.instance.log("sendCertification certifiData=" + certifiData);
        NavigationActions.instance.sendCertification();
        actionListener.onAction(167, certifiData, null);
    }

    @JavascriptInterface
    public final void sendStarpick(String starpickCode) throws JSONException
    {
        ArgChecks.checkNotNull(starpickCode, "starpickCode");
        AppLogger.instance.log("sendStarpick starpickCode=" + starpickCode);
        // Only the starpickCode field is forwarded; if absent, an empty string still goes out with
        // code 166.
        JSONObject jo = new JSONObject(starpickCode);
        String code = jo.optString("starpickCode");
        NavigationActions.instance.sendStarpick();
        actionListener.onAction(166, code, null);
    }

    @JavascriptInterface
    public final void showLoading(String isShowLoading) throws JSONException
    {
        ArgChecks.checkNotNull(isShowLoading, "isShowLoading");
        AppLogger.instance.log("showLoading isShowLoading=" + isShowLoading);
        JSONObject jo = new JSONObject(isShowLoading);
        NavigationActions.instance.showLoading();
        // optBoolean returns false for a missing or non-boolean value, so an empty object means
        // hide; the flag travels in the third argument.
        boolean isShow = jo.optBoolean("isShowLoading");
        actionListener.onAction(Const.RALLATOR_WEBVIEW_SHOW_PROGRESS, null, isShow);
    }

    @JavascriptInterface
    public final void showToast(String message) throws JSONException
    {
        ArgChecks.checkNotNull(message, "message");
        AppLogger.instance.log("showToast message=" + message);
        JSONObject jo = new JSONObject(message);
        NavigationActions.instance.showToast();
        // An absent message field sends an empty toast string.
        String msg = jo.optString("message");
        actionListener.onAction(Const.RALLATOR_WEBVIEW_SHOW_TOAST, msg, null);
    }
}
