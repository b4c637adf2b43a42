/*
 * Drives WebStoreActivity under Robolectric through its WebView. A store link handed to
 * MainActivity opens the store for a result. The page's JS bridge shows loading and toasts. The
 * chrome client turns alerts, confirms, popup windows and file choosers into dialogs, child views
 * and activity launches. The WebView client routes URLs to other apps or back to MainActivity's
 * tabs. Each test builds its activities fresh and reads outcomes from shadows after idling the
 * main looper, while tearDown clears Koin's global context and FileProvider's static root cache,
 * both of which outlive a test.
 */
package com.rallator.trotpick.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;
import android.webkit.*;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.rallator.trotpick.R;
import com.rallator.trotpick.utils.JniLibUtil;
import com.rallator.trotpick.widget.webview.RallaTorWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.*;

import unnamed.JavascriptBridge;
import unnamed.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {
    /**
     * Source of the store, store-host, home and all-menu URL bases that every expected link below
     * is built from.
     */
    private final JniLibUtil urls = new JniLibUtil();

    @After public void tearDown() {
        // Each test's app setup starts Koin again, and Koin refuses to start while a global
        // context is still running, so it is stopped after every test.
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        clearFileProviderRoots();
    }

    /** FileProvider caches its roots per JVM: each test's storage lies elsewhere. */
    private static void clearFileProviderRoots() {
        // Clearing the map makes the next FileProvider lookup rebuild its roots from the current
        // test's directories; a stale entry would hold the previous test's folder, and new files
        // would not match it.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Runs everything queued on the main looper, so work that callbacks post to the UI thread has
     * finished before the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Lambda shape that may throw checked exceptions, which Runnable cannot.
     */
    interface Js { void call() throws Exception; }

    /** Runs a JS bridge call on its own thread, as the page's JavaBridge thread would. */
    private static void page(Js js) throws InterruptedException {
        // Checked exceptions are wrapped because the Thread body is a Runnable.
        Thread t = new Thread(() -> { try { js.call(); } catch (Exception e) { throw new RuntimeException(e); } });
        t.start();
        // join waits only for the bridge method to return; anything it posted to the main thread
        // runs in the following idle.
        t.join();
        idle();
    }

    private static RallaTorWebView web(Activity a) { return a.findViewById(R.id.webstore_view_store); }

    /**
     * Works on whichever dialog was shown last, so it must follow the call that opened the wanted
     * dialog.
     */
    private static void click(int id) { ShadowDialog.getLatestDialog().findViewById(id).performClick(); }

    @Test
    public void storeLinkOpensStoreScreenAndAllMenuReturnsToAllTab() throws Exception {
        String link = urls.getStoreHostUrl() + "/goods?id=7";
        launcher.AppLauncher.createProviders();
        // Extras type "10" plus a url make MainActivity start the store for a result instead of
        // loading the link itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", "10").putExtra("url", link)).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1002, opened.requestCode);
        // Built from the exact intent MainActivity started, so the store sees the same extras and
        // loads the link unchanged.
        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class, opened.intent).setup().get();
        RallaTorWebView web = web(store);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        JavascriptBridge bridge = (JavascriptBridge) shadowOf(web).getJavascriptInterface("trotpick_bridge");
        // isShowLoading true shows a progress dialog; the later toast call also dismisses it.
        page(() -> bridge.showLoading("{\"isShowLoading\":true}"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        page(() -> bridge.showToast("{\"message\":\"hello\"}"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        // The receiver records getResult() when the app confirms through JsResult; answers
        // collects these in order.
        JsResult alert = new JsResult(r -> answers.add(r.getResult()));
        // Returning true tells the WebView the app shows the alert itself, here with its own alert
        // dialog.
        assertTrue(chrome.onJsAlert(web, link, "alert text", alert));
        idle();
        assertEquals("alert text", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text_message)).getText().toString());
        click(R.id.dialog_alert_btn_ok);
        JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
        assertTrue(chrome.onJsConfirm(web, link, "sure?", confirm));
        click(R.id.dialog_alert_btn_cancel);
        // answers holds only the alert's OK, as true; the confirm's cancel is checked through its
        // shadow instead.
        assertEquals(List.of(true), answers);
        assertTrue(shadowOf(confirm).wasCancelled());

        WebView.WebViewTransport transport = web.new WebViewTransport();
        // Not a dialog, user gesture true. The Message carries the transport, and returning true
        // promises a new window; after idle the transport holds the child WebView, which was added
        // as web's first child.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        idle();
        WebView child = transport.getWebView();
        assertSame(child, web.getChildAt(0));
        // Closing through the child's own chrome client removes it from web and destroys it.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertEquals(0, web.getChildCount());
        assertTrue(shadowOf(child).wasDestroyCalled());

        String allMenu = urls.getAllMenuWebUrl() + "?menu=3";
        // An all-menu URL is taken over by the app: the store finishes and passes the link back as
        // its result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allMenu));
        assertTrue(store.isFinishing());
        // Delivers the store's result code and intent to MainActivity as its activity result for
        // the same request.
        shadowOf(main).receiveResult(opened.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        WebViewFragment tab = (WebViewFragment) main.getDisplayedFragment();
        // The result switches MainActivity to a WebViewFragment with webType 141, selects the all
        // tab and loads the same URL, query included.
        assertEquals(141, tab.webType);
        assertTrue(main.findViewById(R.id.main_btn_tab_all).isSelected());
        assertEquals(allMenu, shadowOf((WebView) tab.requireView().findViewById(R.id.webview_view_web)).getLastLoadedUrl());
    }

    @Test
    public void aloneLoadsStoreHomeAndBackWalksHistoryThenFinishes() {
        // With no extras, the store falls back to the store home URL.
        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class).setup().get();
        RallaTorWebView web = web(store);
        assertEquals(urls.getStoreWebUrl(), shadowOf(web).getLastLoadedUrl());
        // Two history entries: the first back press has an entry to return to, so goBack is called
        // and the activity stays; with the history then at its first entry, the second press
        // finishes.
        shadowOf(web).pushEntryToHistory(urls.getStoreWebUrl());
        shadowOf(web).pushEntryToHistory(urls.getStoreHostUrl() + "/goods?id=1");
        store.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(store.isFinishing());
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }

    @Test
    public void urlOverridesRouteToAppsDialerMailAndHome() throws Exception {
        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class).setup().get();
        RallaTorWebView web = web(store);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity s = shadowOf(store);

        // An intent: URI naming a scheme, a package and a component of another app.
        String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scan;component=com.example.scan/.Scan;end";
        assertTrue(client.shouldOverrideUrlLoading(web, scan));
        // Expected launch: the parsed intent with BROWSABLE added and its component cleared, so a
        // page cannot pick which activity runs.
        Intent browsable = Intent.parseUri(scan, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null);
        assertEquals(browsable.toUri(0), s.getNextStartedActivity().toUri(0)); // the page's component isn't kept
        // App not installed: the market searches for its package.
        shadowOf(store.getApplication()).checkActivities(true);
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.example.scan"));
        shadowOf(store.getPackageManager()).addResolveInfoForIntent(search, new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(web, scan));
        assertEquals(search.getData(), s.getNextStartedActivity().getData());
        shadowOf(store.getApplication()).checkActivities(false);
        // market: links are opened as they are, as a VIEW of the same data string.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.scan"));
        assertEquals("market://details?id=com.example.scan", s.getNextStartedActivity().getDataString());
        // tel: goes to the dialer with ACTION_DIAL and mailto: to ACTION_SENDTO; neither places
        // the call or sends anything.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, s.getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, s.getNextStartedActivity().getAction());
        // A plain store page returns false, so the WebView loads it itself; nothing is started and
        // the store stays.
        assertFalse(client.shouldOverrideUrlLoading(web, urls.getStoreHostUrl() + "/goods?id=2"));
        assertNull(s.getNextStartedActivity());
        assertFalse(store.isFinishing());

        // The home URL is also taken over: the store finishes, and its result code is
        // RESULT_CANCELED.
        assertTrue(client.shouldOverrideUrlLoading(web, urls.getHomeWebUrl() + "?from=store"));
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
    }

    @Test
    public void fileChooserAsksPermissionsAndAnswersEachCallbackOnce() {
        // As on a device, Pictures lies under external storage, FileProvider's root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The public directory was just changed, so roots cached earlier would point elsewhere.
        clearFileProviderRoots();
        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class).setup().get();
        RallaTorWebView web = web(store);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>(), second = new ArrayList<>();
        // The order must match the int results passed to onRequestPermissionsResult, one per name.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"};
        // Open mode, images only and no capture flag; createIntent returns null, so the app builds
        // its own chooser.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        assertTrue(chrome.onShowFileChooser(web, first::add, params));
        // Robolectric records a permission request as an activity started for result, here with
        // request code 1001.
        assertEquals(1001, shadowOf(store).getNextStartedActivityForResult().requestCode);
        // -1 is PERMISSION_DENIED for all three: no chooser opens, and the waiting callback gets
        // its one answer.
        store.onRequestPermissionsResult(1001, perms, new int[] {-1, -1, -1});
        assertNull(shadowOf(store).getNextStartedActivityForResult());
        assertEquals(1, first.size()); // denied: the page is answered
        // Without this reset, Activity would treat the next requestPermissions as one still in
        // progress.
        ReflectionHelpers.setField(store, "mHasCurrentPermissionsRequest", false); // as Android's dispatch of the answer does
        assertTrue(chrome.onShowFileChooser(web, first::add, params));
        assertEquals(1001, shadowOf(store).getNextStartedActivityForResult().requestCode);
        shadowOf(store.getApplication()).grantPermissions(perms);
        // Zero is PERMISSION_GRANTED; with the grants in place, the chooser starts under request
        // code 1003.
        store.onRequestPermissionsResult(1001, perms, new int[3]);
        assertEquals(1003, shadowOf(store).getNextStartedActivityForResult().requestCode);

        // A new chooser while the previous callback still waits: the previous callback gets null
        // and this one is kept, so no callback is answered twice.
        assertTrue(chrome.onShowFileChooser(web, second::add, params));
        assertEquals(2, first.size());
        assertNull(first.get(1));
        ShadowActivity.IntentForResult chooser = shadowOf(store).getNextStartedActivityForResult();
        // The chooser's first initial intent is the camera capture, whose EXTRA_OUTPUT is the
        // photo Uri the app created.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // No system WebView here: its provider's statics parse a chooser result as the system one does.
        ClassLoader loader = getClass().getClassLoader();
        // Every Statics method answers through this lambda: the data Uri on RESULT_OK, otherwise
        // null.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (p, m, a) -> (int) a[0] == Activity.RESULT_OK ? new Uri[] {((Intent) a[1]).getData()} : null);
        // Every provider method returns the statics proxy, so WebViewFactory's provider lookup
        // reaches it when the chooser result is parsed.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(loader,
                new Class<?>[] {WebViewFactoryProvider.class}, (p, m, a) -> statics));
        try {
            shadowOf(store).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        } finally {
            // Reset in finally so no later test meets the fake provider, even if delivery throws.
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertEquals(1, second.size());
        // The result has no intent, yet the kept callback gets exactly the camera photo Uri; the
        // first callback is untouched.
        assertArrayEquals(new Uri[] {photo}, second.get(0));
        assertEquals(2, first.size());
    }
}
