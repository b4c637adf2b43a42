/*
 * Exercises MainActivity's tab bar and back handling on a Robolectric activity. Each tab loads its
 * page into the single WebView and shows itself selected, and a second tap on the current tab
 * scrolls or reloads. Back uses the page, then the fragment back stack, then a timed exit toast;
 * with no network, a tap only offers to close. The static helpers are shared with MainEntryTest:
 * depth counts fragment back-stack entries, and the home page is the first entry.
 */
package com.rallator.trotpick.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallator.trotpick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's tabs and back, started from MainActivity's own intent. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * The five tab buttons; selected scans all of them.
     */
    static final int[] TABS = {R.id.main_btn_tab_home, R.id.main_btn_tab_vote, R.id.main_btn_tab_favorie,
            R.id.main_btn_tab_charge, R.id.main_btn_tab_all};

    @After
    public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    static String url(String page) {
        // Reads the system property named from the page, e.g. "Vote" reads getRealVoteWebUrl.
        return System.getProperty("getReal" + page + "WebUrl");
    }

    static MainActivity start(Intent intent) {
        launcher.AppLauncher.createProviders(); // as at process start: WorkManager for the service MainActivity binds
        // setup() takes the activity through create, start and resume, so the first page is loaded
        // before the helper returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static WebView web(MainActivity main) {
        return main.findViewById(R.id.webview_view_web);
    }

    static String loaded(MainActivity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** The one tab shown selected. */
    static int selected(MainActivity main) {
        int found = 0;
        // found must still be 0 when a selected tab is met, so two selected tabs fail the test; 0
        // is returned if none is selected.
        for (int id : TABS) if (main.findViewById(id).isSelected()) { assertEquals(0, found); found = id; }
        return found;
    }

    static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Idles so work the click posts, such as the page load, finishes before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int depth(MainActivity main) {
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void homeOnCreateCarriesTheInstallReferrerOnce() {
        // Stored before start so onCreate finds it; commit writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE).edit()
                .putString("install_referrer", "utm_source=band").commit();
        MainActivity main = start();
        assertEquals(url("Home") + "?utm_source=band", loaded(main));
        assertEquals(R.id.main_btn_tab_home, selected(main));

        tap(main, R.id.main_btn_tab_vote);
        tap(main, R.id.main_btn_tab_home);
        // Home loaded again carries no query: the first load used up the referrer.
        assertEquals(url("Home"), loaded(main));
        // Tapping home returns to the single first entry rather than pushing another.
        assertEquals(1, depth(main));
    }

    @Test
    public void eachTabLoadsItsPageAndShowsItselfSelected() {
        MainActivity main = start();
        String[] pages = {"Vote", "Favorie", "Charge", "AllMenu", "Home"};
        int[] tabs = {R.id.main_btn_tab_vote, R.id.main_btn_tab_favorie, R.id.main_btn_tab_charge,
                R.id.main_btn_tab_all, R.id.main_btn_tab_home};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            assertEquals(pages[i], url(pages[i]), loaded(main));
            assertEquals(pages[i], tabs[i], selected(main));
        }
    }

    @Test
    public void secondTapScrollsToTopOnTheTabPageElseReloadsIt() {
        MainActivity main = start();
        tap(main, R.id.main_btn_tab_vote);
        WebView page = web(main);
        // Still on the Vote page, a second tap only scrolls to the top and leaves history alone.
        page.scrollTo(0, 500);
        tap(main, R.id.main_btn_tab_vote);
        assertEquals(0, page.getScrollY());
        assertFalse(shadowOf(page).wasClearHistoryCalled());

        // Both URLs lie outside the Vote page, so the next tap reloads the tab's page.
        page.loadUrl(url("Vote") + "/../detail/7"); // the page went elsewhere
        page.loadUrl(url("Home") + "/news");
        tap(main, R.id.main_btn_tab_vote);
        assertEquals(url("Vote"), loaded(main));
        assertEquals(R.id.main_btn_tab_vote, selected(main));
        // History is cleared only after a delay, so two fake seconds pass before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(page).wasClearHistoryCalled());
    }

    @Test
    public void backPopsToTheFirstPageThenToastsThenFinishesWithinThreeSeconds() {
        MainActivity main = start();
        tap(main, R.id.main_btn_tab_vote);
        tap(main, R.id.main_btn_tab_charge);
        // Home plus Vote plus Charge.
        assertEquals(3, depth(main));

        // The first back pops straight to the home entry, showing no toast.
        main.onBackPressed();
        assertEquals(1, depth(main));
        assertEquals(url("Home"), loaded(main));
        assertEquals(R.id.main_btn_tab_home, selected(main));
        assertEquals(0, ShadowToast.shownToastCount());

        main.onBackPressed();
        assertEquals(main.getString(R.string.str_msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3100 ms is past the three-second window, so this back shows a second toast instead of
        // finishing. The next back, 2900 ms later, falls inside the new window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed(); // too late: a new toast
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backUsesThePageFirstAndPopsSettingsAlone() {
        MainActivity main = start();
        tap(main, R.id.main_btn_tab_all);
        WebView page = web(main);
        // A child WebView stands in for a window the page opened; back closes it first without
        // popping a page.
        page.addView(new WebView(main)); // a window the page opened
        main.onBackPressed();
        assertEquals(0, page.getChildCount());
        assertEquals(2, depth(main));

        // Two history entries make goBack available, so back is spent on the page and depth stays
        // 2.
        shadowOf(page).pushEntryToHistory(url("AllMenu"));
        shadowOf(page).pushEntryToHistory(url("AllMenu") + "/detail/3");
        main.onBackPressed(); // the page's history goes back
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(2, depth(main));

        // Settings sits at depth 3. Back pops only settings, leaving the All tab selected and the
        // same WebView in place.
        main.showSettingFragment();
        assertEquals(3, depth(main));
        main.onBackPressed(); // settings: only it leaves
        assertEquals(2, depth(main));
        assertEquals(R.id.main_btn_tab_all, selected(main));
        assertEquals(page, web(main));
    }

    @Test
    public void withoutNetworkATabTapOnlyOffersToClose() {
        MainActivity main = start();
        // A null active network reads as offline: the tap pushes nothing, home stays selected, and
        // the dialog's confirm finishes the activity.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(main, R.id.main_btn_tab_vote);
        assertEquals(1, depth(main));
        assertEquals(R.id.main_btn_tab_home, selected(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.dialog_alert_text_message);
        assertEquals(main.getString(R.string.str_not_network_connect), message.getText().toString());
        dialog.findViewById(R.id.dialog_alert_btn_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
