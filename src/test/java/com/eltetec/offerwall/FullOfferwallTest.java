/*
 * End-to-end Robolectric tests of the full offerwall activity against the in-process BackendServer
 * with the offers handler. open() repeats the host's launch: it initializes the singleton on a
 * fresh Activity, enables the permission popup, starts the offerwall and builds its activity from
 * the captured intent. The helpers read the display order as offer keys through the list's header
 * wrapper, render and click single rows, confirm the latest alert and pop started intents, while
 * until() polls with main-looper idles. The first test follows filtering, sorting and a CPI offer
 * from attempt to credit; the second covers server refusals, maintenance and an unreachable
 * server.
 */
package com.eltetec.offerwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.offerwall.common.prefs.ExcludedAppStore;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;
import com.eltetec.offerwall.ui.EltetecPermissionActivity;
import com.eltetec.offerwall.ui.adapter.OfferListAdapter;
import com.rallator.trotpick.R;

import backend.BackendServer;
import backend.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FullOfferwallTest {
    private static final String USER = "kim%40lee"; // the app hands init the URL-encoded member id
    /**
     * Application context shared by install() and the exclusion store, so their effects reach
     * every activity opened in the test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted at install
        BackendServer.start();
        OffersServer.register();
    }

    @After public void tearDown() { BackendServer.stop(); org.koin.core.context.GlobalContext.INSTANCE.stopKoin(); }

    /**
     * Polls done until true, failing after a 10-second deadline; each round idles the main looper
     * and sleeps 20 ms so background network replies can arrive. A condition already true returns
     * without any idle.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registers only a package record: the package counts as installed but has no launcher
     * activity to start.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Starts the offerwall as the app's chooser does (WebViewFragment.openEltetecOfferwall). */
    private ActivityController<EltetecOfferwallActivity> open() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EltetecOfferwall.getInstance().init(host, "ELTETEC_PUBLISHER_KEY", USER);
        EltetecOfferwall.getInstance().setShowPermissionPopup(true);
        // Each open() uses a new host and takes its started intent, so repeated calls give
        // separate offerwall activities.
        EltetecOfferwall.getInstance().startEltetecOfferwallActivity(host);
        return Robolectric.buildActivity(EltetecOfferwallActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private static ListView list(Activity a) { return a.findViewById(R.id.listview_eltetec_offerwall); }

    /**
     * Keys come in adapter order, which is display order; the result is empty while the list has
     * no adapter, which until() waits on.
     */
    private static List<String> keys(Activity a) {
        List<String> keys = new ArrayList<>();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(a).getAdapter();
        if (adapter != null) for (Offer o : ((OfferListAdapter) adapter.getWrappedAdapter()).items) keys.add(o.getAppKey());
        return keys;
    }

    private static View row(Activity a, String key) {
        ListView lv = list(a);
        // Adapter positions include header views, so the key's index is shifted by the header
        // count; a fresh row view is rendered on each call.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + keys(a).indexOf(key), null, lv);
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    private static void click(Activity a, String key) { row(a, key).findViewById(R.id.layout_eltetec_offerwall_list_item).performClick(); }

    /**
     * Presses the positive button of the most recent alert and idles so its result is handled.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent opened(Activity a) throws InterruptedException {
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Pops the intent, so the next call waits for a new start.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void offerwallListsServerOffersStartsOneAndCompletesItsInstall() throws Exception {
        install("com.example.shop"); // A004's own app: an installed CPI app is dropped
        install("com.example.rival"); // A006 wants users without it
        install("com.example.bank"); // A005 wants users with it
        // A007 is stored as excluded before opening, so it does not appear below.
        ExcludedAppStore.getInstance().addExcludedAppKey(app, "A007");
        ActivityController<EltetecOfferwallActivity> c = open();
        Activity wall = c.get();
        // With the popup enabled and no stored agreement, the first screen started is the
        // permission activity; confirming its dialog lets the list load.
        Intent terms = opened(wall);
        assertEquals(EltetecPermissionActivity.class.getName(), terms.getComponent().getClassName());
        Robolectric.buildActivity(EltetecPermissionActivity.class, terms).setup();
        confirm();
        c.pause().resume(); // back from the terms
        until(() -> !keys(wall).isEmpty());
        // premium first; A003 (category 1) is skipped on API 30+
        assertEquals(List.of("P001", "A001", "A002", "A005", "A008"), keys(wall));
        assertEquals("무료 포인트 받기", ((TextView) wall.findViewById(R.id.text_eltetec_offerwall_header_title)).getText().toString());
        View premium = row(wall, "P001");
        assertEquals("계좌 개설하고 |2,000P|", text(premium, R.id.text_eltetec_offerwall_title));
        assertEquals("CPA", text(premium, R.id.text_eltetec_offerwall_type));
        assertEquals("2,000P", text(premium, R.id.text_eltetec_offerwall_reward));
        // Position 0 is the header, rendered to reach its sort control.
        View header = list(wall).getAdapter().getView(0, null, list(wall));
        header.findViewById(R.id.layout_eltetec_offerwall_sort).performClick();
        // One click sorts to A008 A001 A005 A002 P001.
        assertEquals(List.of("A008", "A001", "A005", "A002", "P001"), keys(wall));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        header.findViewById(R.id.layout_eltetec_offerwall_sort).performClick();
        // The second click, a looper-second later, gives the exact reverse of the first order and
        // updates the sort label.
        assertEquals(List.of("P001", "A002", "A005", "A001", "A008"), keys(wall));
        assertEquals(" 적립 높은순", text(header, R.id.text_eltetec_sort_text));

        click(wall, "A002"); // a CPI app not installed: attp, then its store page
        Intent store = opened(wall);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page names the offer's package, which nothing in this test has installed yet.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
        assertTrue(OffersServer.user(USER).attempted.contains("A002"));
        // The server has recorded the attempt, and the row's reward label now holds the
        // install-check text.
        assertEquals("적립 확인", text(row(wall, "A002"), R.id.text_eltetec_offerwall_reward));
        click(wall, "A002"); // install check before the install
        // Before installation a second click shows the not-installed toast and reopens the same
        // store page.
        assertEquals("앱이 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(store.getDataString(), opened(wall).getDataString());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent filter makes the game launchable, unlike the bare package records from
        // install().
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        c = open(); // later, with the game installed: kept as the server says it was tried
        Activity later = c.get();
        until(() -> !keys(later).isEmpty());
        assertEquals(List.of("P001", "A001", "A002", "A005", "A008"), keys(later));
        click(later, "A002");
        // With the game installed, the click launches its main activity and the server credits 800
        // points, shown in the toast.
        assertEquals(game, opened(later).getComponent());
        assertEquals("800P 적립되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(800, OffersServer.user(USER).points);
        c.pause().resume(); // back from the game: suc confirms it and the row goes
        // Resuming triggers the confirmation; the wait ends once A002 is no longer listed.
        until(() -> !keys(later).contains("A002"));
        Activity again = open().get();
        until(() -> !keys(again).isEmpty());
        assertEquals(List.of("P001", "A001", "A005", "A008"), keys(again)); // the server still lists A002
    }

    @Test
    public void serverCodesAndTransportErrorsShowTheirMessages() throws Exception {
        // Presetting the stored agreement skips the permission screen, which this test never
        // confirms.
        ExcludedAppStore.getInstance().putBoolean(app, "offerwall_terms_agree_key", true);
        Activity wall = open().get();
        until(() -> !keys(wall).isEmpty());
        // nothing installed: A005 (wants com.example.bank) goes, A004 and A006 stay
        assertEquals(List.of("P001", "A001", "A002", "A004", "A006", "A007", "A008"), keys(wall));
        click(wall, "A008"); // not a CPI: its action plan is confirmed first
        // The confirm dialog shows the offer's action plan; confirming opens its event URL.
        assertEquals("이벤트 페이지를 보면 적립됩니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("https://offers.example/event", opened(wall).getDataString());
        click(wall, "A008"); // once a day
        confirm();
        // The server refuses the repeat, and the toast carries its daily-limit message.
        until(() -> "오늘 참여 가능 횟수를 모두 사용했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        OffersServer.user(USER).completed.add("A001"); // done on another device
        click(wall, "A001");
        confirm();
        until(() -> "이미 참여한 광고입니다.".equals(ShadowToast.getTextOfLatestToast()));
        OffersServer.offers.remove("P001");
        click(wall, "P001");
        confirm();
        until(() -> "종료된 광고입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The three refused offers leave the list: A001, A008 and P001.
        assertEquals(List.of("A002", "A004", "A006", "A007"), keys(wall));
        // The refusals split across exclusion buckets: A001 under 0, A008 under 1, and the ended
        // P001 in neither.
        assertEquals(List.of("A001"), ExcludedAppStore.getInstance().getExcludedAppKeys(app, 0));
        assertEquals(List.of("A008"), ExcludedAppStore.getInstance().getExcludedAppKeys(app, 1));

        OffersServer.setMaintenance("서버 점검 중입니다.");
        // Remembering the current dialog lets the wait detect the new one.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        click(wall, "A002"); // a CPI app not installed: attp at once
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
        // The maintenance message comes from the server, and confirming it finishes the offerwall.
        assertEquals("서버 점검 중입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(wall.isFinishing());
        // A new open during maintenance reports the same message as a toast instead of a dialog.
        open();
        until(() -> "서버 점검 중입니다.".equals(ShadowToast.getTextOfLatestToast())); // the list's status F
        BackendServer.stop();
        Activity down = open().get();
        until(() -> "네트워크 연결을 확인해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the network toast appears and the list stays empty.
        assertTrue(keys(down).isEmpty());
    }
}
