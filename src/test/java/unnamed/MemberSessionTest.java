/*
 * Checks the member session that loginUser keeps with BackendServer. Auto login on the home page
 * sends the stored push token and device UUID and keeps memberid, and a page logout event ends the
 * session and clears it. An unknown-member failure is only logged. A withdrawn member or
 * maintenance shows an alert whose OK finishes the activity. The helpers prefs, main and until
 * come from PageBridgeTest.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.PageBridgeTest.*;

import android.app.Dialog;
import android.widget.TextView;

import backend.BackendServer;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The member's session with the back end (loginUser, as WebViewFragment calls it). */
@RunWith(RobolectricTestRunner.class)
public class MemberSessionTest {

    @After
    public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        BackendServer.stop();
        // A progress dialog left open by ToastUtil would otherwise stay into the next test.
        ToastUtil.hideProgress();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A missing view reads as empty text, so a poll keeps waiting instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private static Dialog shownDialogWith(String message) throws InterruptedException {
        // Waits until the latest dialog is showing with exactly this message, which skips progress
        // dialogs shown on the way.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog(), R.id.dialog_alert_text_message).equals(message));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void autoLoginOnTheHomePageKeepsTheMemberAndLogoutClearsIt() throws Exception {
        BackendServer.start();
        // memberid, isAutoLogin and fcm_token are the stored values the home page's login reads.
        prefs().edit().putString("memberid", "m6").putBoolean("isAutoLogin", true).putString("fcm_token", "t6").commit();
        MainActivity main = main();
        until(() -> BackendServer.members.containsKey("m6") && BackendServer.members.get("m6").loggedIn);
        // Token and device id are compared as one string so a mismatch shows both.
        assertEquals("t6 " + AppVersionUtil.instance.getDeviceUUID(main), BackendServer.member("m6").pushToken + " " + BackendServer.member("m6").deviceId);
        assertEquals("m6", prefs().getString("memberid", null));

        ((WebViewFragment) main.getDisplayedFragment()).onResultEvent(160, ""); // the page's logout
        // Logout marks the member logged out on the server, leaves memberid as an empty string and
        // turns isAutoLogin off.
        until(() -> !BackendServer.member("m6").loggedIn && prefs().getString("memberid", null).isEmpty());
        assertFalse(prefs().getBoolean("isAutoLogin", true));
    }

    @Test
    public void withdrawnMemberOrMaintenanceEndTheAppAndOtherFailuresKeepTheMember() throws Exception {
        BackendServer.start();
        prefs().edit().putString("memberid", "m6").putString("fcm_token", "t6").commit();
        MainActivity main = main();
        TrotPickPresenter presenter = ((WebViewFragment) main.getDisplayedFragment()).trotPickPresenter;

        // an unknown member (31) goes to the log and analytics only: the member stays, nothing is shown
        presenter.loginUser("N");
        // Failure code 31 only reaches the log; memberid stays and the activity keeps running.
        until(() -> ShadowLog.getLogsForTag("TrotPick").stream().anyMatch(l -> l.msg.equals("startAppUserApi fail=31")));
        assertEquals("m6", prefs().getString("memberid", null));
        assertFalse(main.isFinishing());

        BackendServer.member("m6").withdrawn = true;
        presenter.loginUser("Y");
        // A withdrawn member gets the disjoin message, and OK ends the activity.
        Dialog dialog = shownDialogWith(main.getString(R.string.str_api_fail_disjoin));
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        assertTrue(main.isFinishing());

        // A fresh MainActivity, since the first one is finishing.
        MainActivity second = main();
        BackendServer.setMaintenance("점검 중", "02:00-04:00");
        ((WebViewFragment) second.getDisplayedFragment()).trotPickPresenter.loginUser("Y");
        // The alert message is the notice, a blank line and the time range; the title comes
        // separately.
        dialog = shownDialogWith("점검 중\n\n02:00-04:00");
        assertEquals("시스템 점검", text(dialog, R.id.dialog_alert_text_title));
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        assertTrue(second.isFinishing());
    }
}
