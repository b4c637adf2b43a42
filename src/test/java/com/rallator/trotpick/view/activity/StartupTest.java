/*
 * Follows start-up from IntroActivity through StartupChecker into MainActivity. It covers the
 * copied-app and rooting checks, the network check, push token registration with BackendServer,
 * and the version file's answer. StartupChecker reports that answer to a WebViewContract as a
 * code: 2001 to go on, 2002 optional update, 2003 forced update, or 2004 for the permission
 * dialog. Reaching main takes both the DelayedNavigation timer and a 2001, and the tests supply
 * either half by hand. Work on other threads is awaited with until, which polls while draining the
 * main looper.
 */
package com.rallator.trotpick.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rallator.trotpick.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import unnamed.DelayedNavigation;
import unnamed.PermissionDialog;
import unnamed.StartupChecker;
import unnamed.WebViewContract;

/** Start-up, from the launcher intent through StartupChecker into MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
        BackendServer.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE);
    }

    private static IntroActivity intro(Intent intent) {
        // Only create runs, so onCreate's checks and dialogs happen with nothing later in the
        // lifecycle.
        return Robolectric.buildActivity(IntroActivity.class, intent).create().get();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with 25 ms sleeps, about ten seconds, idling the main looper each
        // pass so results posted from background threads arrive; the final assert fails the test
        // if done never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A view that keeps the codes StartupChecker reports. */
    private static final class Codes implements WebViewContract {
        /**
         * Codes in arrival order; each check clears the list and reads the first entry.
         */
        final List<Integer> codes = new ArrayList<>();

        @Override
        public boolean onResultEvent(int code, Object data) {
            codes.add(code);
            return true;
        }
    }

    @Test
    public void launcherStopsAtTheCopiedAppCheckAndARootedDeviceAtItsOwn() {
        // A launcher intent stops at the copied-app dialog; even after three seconds nothing is
        // started, and confirm finishes.
        IntroActivity activity = intro(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_running_appcopy), dialogText(dialog, R.id.dialog_alert_text_message));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        assertTrue(activity.isFinishing());

        activity = intro(new Intent(Intent.ACTION_MAIN));
        // test-keys build tags make checkRootingDevice report a rooted device and show its dialog.
        ShadowBuild.setTags("test-keys");
        assertTrue(new StartupChecker(activity).checkRootingDevice());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_check_phone_rooting), dialogText(dialog, R.id.dialog_alert_text_message));
        activity.navigateToMain();
        activity.navigateToMain(); // both halves of the handshake: a rooted device never reaches main
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheIntroOnlyOffersToClose() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity activity = intro(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_not_network_connect), dialogText(dialog, R.id.dialog_alert_text_message));
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushTokenIsRegisteredThenTheVersionCheckLeadsToMainWithTheLaunchExtras() throws Exception {
        BackendServer.start();
        // Set so the version check answers 2001 rather than 2004, which completes the handshake
        // with the timer run below.
        prefs().edit().putBoolean("show_permission", true).commit();
        // The launch carries a link and push extras. Main is expected to get type, url and the
        // link data, but not unrelated extras such as other.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("trotpick://main?type=1&path=/web/vote"))
                .putExtra("type", "2").putExtra("url", "http://127.0.0.1:47291/web/favorite").putExtra("other", "x");
        IntroActivity activity = intro(launch);
        StartupChecker checker = new StartupChecker(activity);
        checker.attachView(activity);
        checker.checkFcmToken();

        new DelayedNavigation(activity).run(); // the timer's half of the handshake; the version check's 2001 is the other
        String token = FirebaseInstanceId.getInstance().getToken();
        // Waits until the token is both in preferences and registered on the server; the server
        // records the platform and app version as "And 1.0.0".
        until(() -> token.equals(prefs().getString("fcm_token", null)) && BackendServer.pushTokens.containsKey(token));
        assertEquals("And 1.0.0", BackendServer.pushTokens.get(token));
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exactly NEW_TASK and CLEAR_TASK, so the intro does not stay under main.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("2", main.getStringExtra("type"));
        assertEquals("http://127.0.0.1:47291/web/favorite", main.getStringExtra("url"));
        assertFalse(main.hasExtra("other"));
        assertEquals(launch.getData(), main.getData());
        assertTrue(activity.isFinishing());
        // first-run defaults
        assertEquals("", prefs().getString("memberid", null));
        // Both read with a default of true, so false proves the first run wrote them.
        assertFalse(prefs().getBoolean("isPush", true));
        assertFalse(prefs().getBoolean("isAutoLogin", true));
    }

    @Test
    public void updateDialogsOpenTheStoreOrCloseAndThePermissionDialogGoesOn() throws Exception {
        IntroActivity activity = intro(new Intent(Intent.ACTION_MAIN));
        String title = "1.0.1" + activity.getString(R.string.str_update_noti_application);
        // The title is the version followed by the update text, e.g. "1.0.1" plus that string.
        activity.onResultEvent(2002, "1.0.1"); // optional: confirm opens the store page
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, dialogText(dialog, R.id.dialog_alert_text_title));
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        // The store page opens through the market scheme with the app's package id.
        assertEquals("market://details?id=com.rallator.trotpick", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onResultEvent(2003, "2.0.0"); // forced: cancel closes the app
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.0.0" + activity.getString(R.string.str_update_noti_application), dialogText(dialog, R.id.dialog_alert_text_title));
        dialog.findViewById(R.id.dialog_alert_btn_cancel).performClick();
        assertTrue(activity.isFinishing());

        activity = intro(new Intent(Intent.ACTION_MAIN)); // 2004: the dialog onCreate makes past the copied-app check
        // The dialog is injected by reflection so 2004 has a fresh PermissionDialog to show.
        java.lang.reflect.Field permission = IntroActivity.class.getDeclaredField("permissionDialog");
        permission.setAccessible(true);
        permission.set(activity, new PermissionDialog(activity));
        activity.onResultEvent(2004, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_permission_btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("show_permission", false)); // the next start gets 2001
        new DelayedNavigation(activity).run();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionFileDecidesTheStartupCode() throws Exception {
        BackendServer.start();
        IntroActivity activity = intro(new Intent(Intent.ACTION_MAIN));
        StartupChecker checker = new StartupChecker(activity);
        Codes view = new Codes();
        checker.attachView(view);

        // Each row holds the server's latest version and the expected code for installed 1.0.0
        // with show_permission unset. Equal or older gives 2004, a patch step to 1.0.1 gives 2002,
        // and a minor or major step to 1.1.0 or 2.0.0 gives 2003.
        String[][] cases = {{"1.0.0", "2004"}, {"0.9.9", "2004"}, {"1.0.1", "2002"}, {"1.1.0", "2003"}, {"2.0.0", "2003"}};
        for (String[] c : cases) {
            BackendServer.setLatestVersion(c[0]);
            view.codes.clear();
            checker.checkAppVersion();
            until(() -> !view.codes.isEmpty());
            assertEquals(c[0], Integer.valueOf(c[1]), view.codes.get(0));
        }
        // The same up-to-date version gives 2001 once show_permission is set.
        prefs().edit().putBoolean("show_permission", true).commit();
        BackendServer.setLatestVersion("1.0.0");
        view.codes.clear();
        checker.checkAppVersion();
        until(() -> !view.codes.isEmpty());
        assertEquals(Integer.valueOf(2001), view.codes.get(0));

        // maintenance: a dialog with the server's texts and no code; its confirm closes the app (below)
        BackendServer.setMaintenance("점검 중", "02:00-04:00");
        // Maintenance sends no code; the wait is on the dialog carrying the server's second text.
        view.codes.clear();
        checker.checkAppVersion();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_alert_text_message).contains("02:00-04:00"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("시스템 점검", dialogText(dialog, R.id.dialog_alert_text_title));
        // The message is the server's two texts joined by a blank line; the title is a fixed
        // string of the app's.
        assertEquals("점검 중\n\n02:00-04:00", dialogText(dialog, R.id.dialog_alert_text_message));
        assertTrue(view.codes.isEmpty());

        // no answer at all still moves on (2001)
        BackendServer.stop();
        // With the server stopped there is no answer, and the check still reports 2001.
        checker.checkAppVersion();
        until(() -> !view.codes.isEmpty());
        assertEquals(Integer.valueOf(2001), view.codes.get(0));
        // The maintenance dialog from earlier is still the one held; its confirm finishes the
        // activity.
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick(); // the maintenance dialog's confirm
        assertTrue(activity.isFinishing());
    }
}
