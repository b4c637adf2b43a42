/*
 * Drives MainActivity under Robolectric and calls the JavascriptBridge its WebView registers as
 * "trotpick_bridge", checking which screen, toast, dialog, cookie or preference each page call
 * changes. The static helpers are shared with SettingsScreenTest and WebViewEventsTest through a
 * static import. main() builds the activity, and page() calls the bridge from a worker thread,
 * then drains the main looper so posted work has run before the asserts. until() polls for work
 * that finishes off the main thread. tearDown clears process-wide static state (Koin,
 * BackendServer, BillingClient, the progress dialog) so it doesn't carry into the next test.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.os.Looper;
import android.webkit.CookieManager;

import backend.BackendServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;
import java.util.function.BooleanSupplier;
import org.json.JSONException;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a page asks of the app through "trotpick_bridge". */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    /**
     * Lets a test body throw checked exceptions such as JSONException; page() catches them on the
     * worker thread and returns them.
     */
    interface Call { void run(JavascriptBridge b) throws Exception; }

    @After public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        BackendServer.stop();
        BillingClient.reset();
        ToastUtil.hideProgress();
    }

    /**
     * The same preferences file the app reads: tests seed memberid and flags here before launching
     * the activity, and read the results back afterwards.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static MainActivity main() {
        launcher.AppLauncher.createProviders(); // as at process start: WorkManager for the service MainActivity binds
        // setup() takes the activity through create, start, resume and visible, so the home page's
        // URL is already loaded when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static android.webkit.WebView web(MainActivity main) {
        return main.getDisplayedFragment().requireView().findViewById(R.id.webview_view_web);
    }

    /**
     * With only the web screen shown the tests expect 1, so a pushed error screen shows up as 2.
     */
    static int depth(MainActivity main) { return main.getSupportFragmentManager().getBackStackEntryCount(); }

    /**
     * Reads the URL the WebView shadow last recorded; Robolectric loads no real page.
     */
    static String loaded(MainActivity main) { return shadowOf(web(main)).getLastLoadedUrl(); }

    /** Calls the shown page's bridge from another thread, as the JavaBridge thread does; returns what it threw. */
    static Exception page(MainActivity main, Call call) throws InterruptedException {
        // A call on this bridge from another thread must post its UI work to the main looper,
        // which is why idle() follows join() below.
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(web(main)).getJavascriptInterface("trotpick_bridge");
        // A one-slot array lets the lambda hand the exception out of the thread, since a lambda
        // can only capture effectively final locals.
        Exception[] thrown = {null};
        Thread t = new Thread(() -> { try { call.run(bridge); } catch (Exception e) { thrown[0] = e; } });
        t.start();
        t.join();
        idle();
        return thrown[0];
    }

    static Exception action(MainActivity main, String action, String param) throws InterruptedException {
        // The JSON is built by plain concatenation, so a quote inside action breaks it;
        // malformedOrUnknownPayloadsReachNothing relies on this to get a JSONException.
        return page(main, b -> b.bridgeAction("{\"action\":\"" + action + "\",\"param\":\"" + param + "\"}"));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms each, about 10 seconds, draining the main looper every
        // round so callbacks posted from back-end threads run; the final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { Thread.sleep(25); idle(); }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void eachPageActionReachesItsScreenOnce() throws Exception {
        // commit() writes synchronously, so the member id is stored before the activity reads it.
        prefs().edit().putString("memberid", "m4").commit();
        MainActivity main = main();
        String home = loaded(main);
        action(main, "goToVote", "sort=1");
        // goToVote appends param after a question mark to the vote URL taken from the system
        // property.
        assertEquals(System.getProperty("getRealVoteWebUrl") + "?sort=1", loaded(main));
        assertTrue(main.findViewById(R.id.main_btn_tab_vote).isSelected());
        action(main, "goToMain", "");
        assertEquals(home, loaded(main));
        assertTrue(main.findViewById(R.id.main_btn_tab_home).isSelected());

        page(main, b -> b.showToast("{\"message\":\"hi\"}"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // A count of exactly 1 shows the bridge raised the toast once.
        assertEquals(1, ShadowToast.shownToastCount());
        page(main, b -> b.showLoading("{\"isShowLoading\":true}"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        action(main, "openInternal", "https://app.service.example/notice");
        assertEquals("https://app.service.example/notice", loaded(main));
        action(main, "openExternal", "https://www.example.org/");
        assertEquals("https://www.example.org/", shadowOf(main).getNextStartedActivity().getDataString());
        // Sets a cookie on the home URL so deleteCookie has something to remove; the null read
        // afterwards shows nothing is left for that URL.
        CookieManager.getInstance().setCookie(home, "sid=1");
        action(main, "deleteCookie", "");
        assertNull(CookieManager.getInstance().getCookie(home));

        // With the storage permission already granted, sendCertification opens a
        // CertificationDialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(main, b -> b.sendCertification("{\"data\":{\"week\":\"3\",\"nickName\":\"kim\",\"pickcnt\":\"5\"}}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CertificationDialog);

        // Opening the charge tab comes first; StarpickPurchaseTest shows that a purchase without
        // it gets the connection-failure alert.
        action(main, "goToCharge", "");
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"star_10\"}"));
        page(main, b -> b.sendStarpick("{\"starpickCode\":\"star_10\"}"));
        // billing_member_id is stored when the purchase flow starts, so m4 here shows that
        // sendStarpick reached the store for star_10.
        assertEquals("m4", prefs().getString("billing_member_id", null)); // the flow started for that product
        action(main, "goToSetting", "");
        assertTrue(main.getDisplayedFragment() instanceof SettingFragment);
    }

    @Test
    public void loginLogoutAndDisjoinKeepTheMemberWithTheBackEnd() throws Exception {
        // Started so that loginSuccess, logout and disjoin have a back end to reach.
        BackendServer.start();
        MainActivity main = main();
        page(main, b -> b.loginSuccess("{\"data\":{\"memberId\":\"m5\",\"isPush\":\"Y\",\"isPushEvent\":\"N\",\"isAutoLogin\":\"Y\"}}"));
        assertEquals(main.getString(R.string.str_login_success), ShadowToast.getTextOfLatestToast());
        // Joined into one string so a failure shows all four stored values at once; each default
        // is the opposite of the expected value, so a missing key also fails.
        assertEquals("m5 true false true", prefs().getString("memberid", null) + " " + prefs().getBoolean("isPush", false)
                + " " + prefs().getBoolean("isPushEvent", true) + " " + prefs().getBoolean("isAutoLogin", false));
        // The back-end call completes off the main thread, so this polls instead of asserting at
        // once.
        until(() -> BackendServer.members.containsKey("m5") && BackendServer.members.get("m5").loggedIn);

        action(main, "logout", "");
        assertEquals(main.getString(R.string.str_logout_success), ShadowToast.getTextOfLatestToast());
        until(() -> !BackendServer.members.get("m5").loggedIn && prefs().getString("memberid", "").isEmpty());

        // Logout emptied memberid, so it and isAutoLogin are stored again for disjoin to clear.
        prefs().edit().putString("memberid", "m5").putBoolean("isAutoLogin", true).commit();
        action(main, "disjoin", "");
        assertEquals(main.getString(R.string.str_disjoin_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("memberid", null));
        assertFalse(prefs().getBoolean("isAutoLogin", true));
    }

    @Test
    public void malformedOrUnknownPayloadsReachNothing() throws Exception {
        MainActivity main = main();
        // The stray quote ends the action string early and makes the JSON invalid; page() returns
        // the JSONException the bridge threw.
        assertTrue(action(main, "goToVote\"", "") instanceof JSONException);
        // A bare string that is not JSON at all.
        assertTrue(page(main, b -> b.sendStarpick("star_10")) instanceof JSONException);
        // An unknown action, a null payload and showLoading without its flag all return without
        // throwing, and the checks below show none of them touched the UI.
        assertNull(action(main, "goToNowhere", ""));
        assertNull(page(main, b -> b.bridgeAction(null)));
        assertNull(page(main, b -> b.showLoading("{}")));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        // Depth 1 means nothing was pushed over the web screen.
        assertEquals(1, depth(main));
    }
}
