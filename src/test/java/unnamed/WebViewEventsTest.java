/*
 * Drives the WebChromeClient and WebViewClient that MainActivity's WebView holds, calling their
 * callbacks by hand and checking the dialogs, intents, child windows, fragments and page answers
 * that follow. It reuses PageBridgeTest's main(), web(), idle(), until() and depth(). shown() and
 * click() always act on ShadowDialog's latest dialog, so each step must finish with its dialog
 * before the next one opens another.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.PageBridgeTest.*;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.*;
import android.os.*;
import android.provider.MediaStore;
import android.webkit.*;
import android.widget.TextView;

import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;
import com.rallator.trotpick.view.activity.WebStoreActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** What the WebView reports about the page, driven through RallaTorWebView's clients. */
@RunWith(RobolectricTestRunner.class)
public class WebViewEventsTest {
    @Before public void setUp() { ToastUtil.hideProgress(); } // the one progress dialog outlives other tests' activities

    @After public void tearDown() { org.koin.core.context.GlobalContext.INSTANCE.stopKoin(); }

    /**
     * Reads the message of the latest alert dialog.
     */
    static String shown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text_message)).getText().toString();
    }

    static void click(int button) { ShadowDialog.getLatestDialog().findViewById(button).performClick(); }

    @Test
    public void dialogsWindowsSslAndErrorsAreAnswered() {
        MainActivity main = main();
        WebView web = web(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebViewClient client = shadowOf(web).getWebViewClient();
        List<String> answers = new ArrayList<>();
        // Each result's receiver is called when the result is confirmed or cancelled and logs to
        // answers, so the final list shows the order and values given back to the page.
        assertTrue(chrome.onJsAlert(web, null, "saved", new JsResult(r -> answers.add("alert " + r.getResult()))));
        idle();
        assertEquals("saved", shown());
        click(R.id.dialog_alert_btn_ok);
        JsResult confirm = new JsResult(r -> answers.add("confirm"));
        assertTrue(chrome.onJsConfirm(web, null, "leave?", confirm));
        // Cancel on the confirm alert cancels the result rather than confirming it.
        click(R.id.dialog_alert_btn_cancel);
        assertTrue(shadowOf(confirm).wasCancelled());
        // A getDeviceInfo prompt is answered with JSON giving the app version, OS version and
        // model; an unknown func gets an empty string.
        for (String func : new String[] {"getDeviceInfo", "other"})
            chrome.onJsPrompt(web, null, "{\"func\":\"" + func + "\"}", "", new JsPromptResult(r -> answers.add(((JsPromptResult) r).getStringResult())));
        assertEquals(List.of("alert true", "{\"appVersion\":\"1.0.0\",\"osVersion\":\"Android " + Build.VERSION.RELEASE
                + "\",\"deviceName\":\"" + Build.MODEL + "\"}", ""), answers);

        // The transport rides in the Message; onCreateWindow puts a new child WebView into it and
        // sends it.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        idle();
        WebView child = transport.getWebView();
        // The child becomes the first view inside the parent WebView; closing it removes it and
        // destroys it.
        assertSame(child, web.getChildAt(0));
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertEquals(0, web.getChildCount());
        assertTrue(shadowOf(child).wasDestroyCalled());
        // With an anchor to that outside link as the hit result, the new window opens as a started
        // activity with that URL, and no child is added.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://ad.example.org/"));
        chrome.onCreateWindow(web, false, true, Message.obtain()); // untrusted: the browser opens it
        assertEquals("https://ad.example.org/", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(0, web.getChildCount());

        // Both handlers get the same untrusted-certificate error; one alert is cancelled and the
        // other confirmed, and each handler receives only the matching call.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://x.example/");
        SslErrorHandler cancelled = new SslErrorHandler(), proceeded = new SslErrorHandler();
        client.onReceivedSslError(web, cancelled, error);
        assertEquals(main.getString(R.string.str_error_ssl_invalid), shown());
        click(R.id.dialog_alert_btn_cancel);
        client.onReceivedSslError(web, proceeded, error);
        click(R.id.dialog_alert_btn_ok);
        assertTrue(shadowOf(cancelled).wasCancelCalled() && !shadowOf(cancelled).wasProceedCalled()
                && shadowOf(proceeded).wasProceedCalled() && !shadowOf(proceeded).wasCancelCalled());

        // onPageStarted shows the progress dialog and onPageFinished hides it again.
        client.onPageStarted(web, "https://app.service.example/", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(web, "https://app.service.example/");
        assertFalse(progress.isShowing());
        // Two connect errors for the same page push a single ErrorDialogFragment, so the depth is
        // 2, not 3.
        for (int i = 0; i < 2; i++) client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "https://app.service.example/");
        assertTrue(main.getDisplayedFragment() instanceof ErrorDialogFragment);
        assertEquals(2, depth(main));
    }

    @Test
    public void urlOverridesRouteAsTheCodeSays() throws Exception {
        MainActivity main = main();
        ShadowActivity s = shadowOf(main);
        String home = System.getProperty("getRealHomeWebUrl"), vote = System.getProperty("getRealVoteWebUrl");
        WebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An empty URL, a home page while home is shown, and the payment host all load in place:
        // each returns false and starts nothing.
        for (String url : new String[] {"", home + "/news" /* home tab shown */, "https://web.nicepay.co.kr/pay"})
            assertFalse(url, client.shouldOverrideUrlLoading(web, url));
        assertNull(s.getNextStartedActivity());

        // An intent: URL is parsed into its scheme and package, and that app is started directly.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=a.b;end"));
        Intent app = s.getNextStartedActivity();
        assertEquals("zxing://scan/ a.b", app.getDataString() + " " + app.getPackage());
        // Market, phone, mail and ordinary web links leave the WebView with the matching action;
        // the last case shows that a host is matched whole, not by how it ends.
        String[][] routes = {{"market://details?id=a.b", Intent.ACTION_VIEW}, {"tel:0212345678", Intent.ACTION_DIAL},
                {"mailto:help@example.com", Intent.ACTION_SENDTO}, {"https://www.example.org/", Intent.ACTION_VIEW},
                {"https://mywooricard.com/", Intent.ACTION_VIEW} /* not a trusted host, though it ends in one's name */};
        for (String[] r : routes) {
            assertTrue(r[0], client.shouldOverrideUrlLoading(web, r[0]));
            Intent sent = s.getNextStartedActivity();
            assertEquals(r[1] + " " + r[0], sent.getAction() + " " + sent.getDataString());
        }
        // Store host links open WebStoreActivity for a result with request code 1002.
        assertTrue(client.shouldOverrideUrlLoading(web, System.getProperty("getRealStoreHostUrl") + "/goods?id=1"));
        ShadowActivity.IntentForResult store = s.getNextStartedActivityForResult();
        assertEquals(WebStoreActivity.class.getName() + " 1002", store.intent.getComponent().getClassName() + " " + store.requestCode);

        // A vote URL switches to the vote tab and loads there; until() waits because the switch is
        // posted.
        assertTrue(client.shouldOverrideUrlLoading(web, vote + "?id=3"));
        until(() -> main.findViewById(R.id.main_btn_tab_vote).isSelected());
        assertEquals(vote + "?id=3", loaded(main));
        // Looked up again after each tab switch, so the call goes to the WebView now shown.
        web = web(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, home));
        until(() -> main.findViewById(R.id.main_btn_tab_home).isSelected());
        // Going home still leaves one back-stack entry, so tabs replace rather than push.
        assertEquals(1, depth(main));
        web = web(main);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent; the
        // call still returns true, so the app handles that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the link, which names no package
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;end"));
    }

    @Test
    public void fileChooserAsksPermissionsThenAnswersThePage() {
        // as on a device, Pictures lies in external storage, the FileProvider's root (which it caches across tests)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        MainActivity main = main();
        WebView web = web(main);
        List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; } public String[] getAcceptTypes() { return null; } public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; } public String getFilenameHint() { return null; } public Intent createIntent() { return null; } };
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, params);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Request code 1001 plus three requested permissions gives 1004, checked in one assert.
        assertEquals(1001 + 3, asked.requestCode + asked.requestedPermissions.length);
        // Even when all three are denied, the page's callback gets one answer.
        main.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[] {-1, -1, -1}); // denied: the page is answered
        assertEquals(1, chosen.size());
        org.robolectric.util.ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false); // as Android's dispatch does
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, params);
        // Drops anything started so far, so the next read sees only the chooser started after the
        // grant.
        shadowOf(main).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[] {0, 0, 0});
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser's first initial intent is the camera capture intent.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // (a picked file goes through WebView's own result parser, which Robolectric lacks)
        shadowOf(main).receiveResult(chooser.intent, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled chooser answers the page with null, the second entry.
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1)); // answered once
    }
}
