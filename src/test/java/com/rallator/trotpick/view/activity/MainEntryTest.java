package com.rallator.trotpick.view.activity;

import static com.rallator.trotpick.view.activity.MainTabsTest.depth;
import static com.rallator.trotpick.view.activity.MainTabsTest.loaded;
import static com.rallator.trotpick.view.activity.MainTabsTest.selected;
import static com.rallator.trotpick.view.activity.MainTabsTest.start;
import static com.rallator.trotpick.view.activity.MainTabsTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.rallator.trotpick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A notification's type/url extras and the store/main links, given to MainActivity's own intent. */
@RunWith(RobolectricTestRunner.class)
public class MainEntryTest {
    /**
     * A push or link URL under this host goes to the store screen instead of a tab.
     */
    static final String STORE = System.getProperty("getRealStoreHostUrl");

    @After
    public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    static MainActivity push(String type, String url) {
        return start(main().putExtra("type", type).putExtra("url", url));
    }

    static MainActivity link(String uri) {
        return start(main().setData(Uri.parse(uri)));
    }

    /** The tab page shown over the first page, or the store screen opened with the first page under it. */
    static void opens(MainActivity main, int tab, String page) {
        // Nothing is started for a result, and depth 2 means the tab's page sits over the first
        // page.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(tab, selected(main));
        assertEquals(page, loaded(main));
        assertEquals(2, depth(main));
    }

    static void opensStore(MainActivity main, String storeUrl) {
        IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(storeUrl, store.intent.getStringExtra("store_url"));
        assertEquals(1002, store.requestCode);
        // With the store on top, home stays loaded and selected underneath it.
        assertEquals(url("Home"), loaded(main));
        assertEquals(R.id.main_btn_tab_home, selected(main));
    }

    @Test
    public void pushExtrasOpenTheirTabOrTheStoreOrTheBrowser() {
        opens(push("1", url("Vote") + "/song/3"), R.id.main_btn_tab_vote, url("Vote") + "/song/3");
        // A push with no url falls back to the tab's own page.
        opens(push("1", null), R.id.main_btn_tab_vote, url("Vote"));
        opens(push("2", url("Favorie") + "/7"), R.id.main_btn_tab_favorie, url("Favorie") + "/7");
        opens(push("10", url("Charge") + "/2024"), R.id.main_btn_tab_charge, url("Charge") + "/2024");
        // The same type 10 with a store URL opens the store, not the Charge tab: the URL's host
        // decides between them.
        opensStore(push("10", STORE + "/order/5"), STORE + "/order/5");
        opens(push("3", url("AllMenu") + "/match/1"), R.id.main_btn_tab_all, url("AllMenu") + "/match/1");
        opensStore(push("3", STORE + "/item/9"), STORE + "/item/9");

        // Type 4 hands an outside URL to a browser through ACTION_VIEW and pushes no page, so
        // depth stays 1 with home loaded.
        MainActivity main = push("4", "https://news.example/a/1");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a/1", browser.getDataString());
        assertEquals(url("Home"), loaded(main));
        assertEquals(1, depth(main));
    }

    @Test
    public void storeAndMainLinksOpenWhatTheyName() {
        opensStore(link("trotpick://store?path=/item/9"), STORE + "/item/9");
        // A store link without a path opens the separate store web URL property rather than the
        // bare host.
        opensStore(link("trotpick://store"), System.getProperty("getRealStoreWebUrl"));

        String fav = url("Favorie") + "/singer/4";
        // The path is encoded as a query value so its own slashes and colons survive parsing.
        opens(link("trotpick://main?type=2&path=" + Uri.encode(fav)), R.id.main_btn_tab_favorie, fav);
        opens(link("trotpick://main?type=1"), R.id.main_btn_tab_vote, url("Vote"));
        // A path outside the tab's host is ignored and the tab's own page loads.
        opens(link("trotpick://main?type=1&path=" + Uri.encode("https://news.example/a/1")), R.id.main_btn_tab_vote, url("Vote"));
        opens(link("trotpick://main?type=10&path=" + Uri.encode(url("Charge"))), R.id.main_btn_tab_charge, url("Charge"));
        opensStore(link("trotpick://main?type=3&path=" + Uri.encode(STORE + "/event")), STORE + "/event");

        // A host other than store or main leaves only the home page.
        MainActivity other = link("trotpick://other?type=1");
        assertEquals(1, depth(other));
        assertEquals(url("Home"), loaded(other));
    }
}
