/*
 * Opens the settings screen through the page's goToSetting action and checks its checkboxes
 * against SharedPreferences, the system notification setting and what BackendServer records for
 * the member. It reuses PageBridgeTest's static helpers, so building the activity, calling the
 * bridge and draining the looper work the same way. settings() asserts that the SettingFragment is
 * showing before a test touches its views.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.PageBridgeTest.*;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.BackendServer;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The settings screen the page opens with goToSetting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The three push boxes, total first; the tests expect the event and favorite boxes to be
     * disabled when notifications are off or no member is stored.
     */
    static final int[] PUSH = {R.id.setting_btn_chk_totalnoti, R.id.setting_btn_chk_eventnoti, R.id.setting_btn_chk_favorienoti};

    @After public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        BackendServer.stop();
    }

    static CheckBox box(MainActivity main, int id) { return main.findViewById(id); }

    /**
     * Returns the same activity it was given, so it can wrap main() in one expression.
     */
    static MainActivity settings(MainActivity main) throws Exception {
        action(main, "goToSetting", "");
        assertTrue(main.getDisplayedFragment() instanceof SettingFragment);
        return main;
    }

    @Test
    public void settingsShowVersionSendTogglesOpenNotificationsAndGoBack() throws Exception {
        BackendServer.start();
        BackendServer.Member member = BackendServer.member("m7");
        prefs().edit().putString("memberid", "m7").putBoolean("isAutoLogin", true).commit();
        MainActivity main = settings(main());
        assertEquals(main.getString(R.string.str_setting_menu_version, "1.0.0"),
                ((TextView) main.findViewById(R.id.setting_text_version)).getText().toString());
        assertTrue(box(main, R.id.setting_btn_chk_autologin).isChecked());
        CheckBox favorite = box(main, R.id.setting_btn_chk_favorienoti);
        // With only memberid and isAutoLogin stored, the favorite box is enabled but unchecked.
        assertTrue(favorite.isEnabled() && !favorite.isChecked());

        // The click stores isPush as true and sends all three settings together; member.settings
        // reaching three keys marks that the send has finished.
        favorite.performClick();
        assertTrue(prefs().getBoolean("isPush", false));
        until(() -> member.settings.size() == 3);
        // The favorite box drives isPush here, while isPushEvent stays N.
        assertEquals(Map.of("isAutoLogin", "Y", "isPushEvent", "N", "isPush", "Y"), member.settings);
        box(main, R.id.setting_btn_chk_autologin).performClick();
        assertFalse(prefs().getBoolean("isAutoLogin", true));
        // Every change sends all three values again, so the map keeps three keys and only
        // isAutoLogin changes.
        until(() -> "N".equals(member.settings.get("isAutoLogin")));
        assertEquals(Map.of("isAutoLogin", "N", "isPushEvent", "N", "isPush", "Y"), member.settings);

        // The total box changes no preference; it opens the system's notification settings for
        // this package instead.
        box(main, R.id.setting_btn_chk_totalnoti).performClick();
        Intent system = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(main.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        main.findViewById(R.id.setting_btn_back).performClick();
        assertTrue(main.getDisplayedFragment() instanceof WebViewFragment);
        // Back pops the settings screen, leaving only the web screen on the stack.
        assertEquals(1, depth(main));
    }

    @Test
    public void pushTogglesNeedNotificationsAndAMember() throws Exception {
        // Both push flags are stored as true, yet the boxes show unchecked while the system denies
        // notifications.
        prefs().edit().putString("memberid", "m8").putBoolean("isPush", true).putBoolean("isPushEvent", true).commit();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        // Unlike main(), the controller is kept so the test can pause and resume the same
        // activity.
        launcher.AppLauncher.createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = settings(controller.get());
        for (int id : PUSH) assertFalse(box(main, id).isChecked());
        assertFalse(box(main, PUSH[1]).isEnabled() || box(main, PUSH[2]).isEnabled());

        shadowOf(notifications).setNotificationsEnabled(true); // allowed in the system settings, then back
        // Pausing and resuming makes the screen read the notification state again, as when the
        // user returns from the system settings.
        controller.pause().resume();
        for (int id : PUSH) assertTrue(box(main, id).isChecked() && box(main, id).isEnabled());

        // With memberid emptied, a resume disables the event box again, and clicking auto-login
        // neither checks it nor stores true.
        prefs().edit().putString("memberid", "").commit();
        controller.pause().resume();
        assertFalse(box(main, PUSH[1]).isEnabled());
        box(main, R.id.setting_btn_chk_autologin).performClick();
        assertFalse(box(main, R.id.setting_btn_chk_autologin).isChecked() || prefs().getBoolean("isAutoLogin", false));
    }
}
