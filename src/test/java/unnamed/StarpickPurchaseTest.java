/*
 * Runs a Starpick purchase from the page's sendStarpick call through BillingClient to the
 * BackendServer credit, checking the alerts, consumption, the cached purchase list and the
 * PREV_BILLING_START broadcast count. setUp makes RxJava's io scheduler run inline and seeds one
 * product and the member m1, with 10 Starpicks credited per purchase. It then launches
 * MainActivity. Each test except the last opens the charge tab before buying. starts() counts
 * broadcasts over the whole test, so tests take a baseline and compare deltas.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A Starpick bought from a page (sendStarpick through the JS bridge). */
@RunWith(RobolectricTestRunner.class)
public class StarpickPurchaseTest {
    static final String SKU = "starpick_10";
    /**
     * Read and written directly: memberid names the buyer, billing_member_id is stored when the
     * flow starts, and billing_api_purchase_list holds purchases not yet credited.
     */
    final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE);
    MainActivity main;

    /**
     * Every purchase is for SKU; only the token and the purchaseState vary between cases.
     */
    static Purchase purchase(String token, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + SKU + "\",\"packageName\":\"com.rallator.trotpick\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":" + state + "}", "sig");
    }

    @Before public void setUp() throws Exception {
        // the back end's answer comes back within the looper run that sent the request
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        BillingClient.reset();
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"inapp\"}"));
        BackendServer.start();
        BackendServer.member("m1");
        // The back end credits 10 Starpicks per purchase of SKU, the number the first test checks.
        BackendServer.products.put(SKU, 10);
        pref.edit().putString("memberid", "m1").commit();
        launcher.AppLauncher.createProviders();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After public void tearDown() {
        BackendServer.stop();
        BillingClient.reset();
        RxJavaPlugins.reset();
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * The charge tab is what the tests open before buying; the third test skips it to get the
     * connection alert.
     */
    void tapCharge() { main.findViewById(R.id.main_btn_tab_charge).performClick(); idle(); }

    void buy(String code) throws Exception {
        WebView web = main.findViewById(R.id.webview_view_web);
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("trotpick_bridge")).sendStarpick("{\"starpickCode\":\"" + code + "\"}");
    }

    String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing, so a test can tell "no alert" apart from an alert's
        // text.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_alert_text_message)).getText().toString();
    }

    int starts() {
        int n = 0;
        for (android.content.Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.rallator.trotpick.PREV_BILLING_START".equals(i.getAction())) n++;
        return n;
    }

    String cached() { return pref.getString("billing_api_purchase_list", ""); }

    /**
     * Asks a new client for owned inapp purchases; an empty list means the purchase was consumed.
     */
    boolean owned() { return !BillingClient.newBuilder(main).build().queryPurchases("inapp").getPurchasesList().isEmpty(); }

    @Test public void pagePurchaseIsConsumedAndCreditedToTheMemberStoredBeforeTheFlow() throws Exception {
        BillingClient.addPurchase(purchase("t1", 0));
        tapCharge();
        int starts = starts();
        buy(SKU);
        while (pref.getString("billing_member_id", "").isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
        pref.edit().putString("memberid", "m2").commit(); // another login while the store's sheet is open
        idle();
        // The credit goes to m1, the member stored when the flow began, not m2, who is now in
        // memberid.
        assertEquals("m1", BackendServer.credited.get("t1"));
        assertEquals(10, BackendServer.member("m1").starpicks);
        // An empty JSON array means nothing is left waiting for the back end.
        assertEquals("[]", cached());
        assertFalse(owned());
        assertEquals(starts + 1, starts());

        // With the back end stopped, the purchase is still consumed, but its token stays in the
        // cache.
        BackendServer.stop(); // the back end can't be reached: the purchase stays cached
        BillingClient.addPurchase(purchase("t2", 0));
        buy(SKU);
        idle();
        assertEquals(starts + 2, starts());
        assertFalse(owned());
        assertTrue(cached(), cached().contains("t2"));
    }

    @Test public void cancelledErrorOwnedAndPendingUpdatesDoWhatTheCodeSays() throws Exception {
        tapCharge();
        int starts = starts();
        // No purchase is queued, so the store answers as cancelled: no alert appears and no
        // broadcast is sent.
        buy(SKU); // nothing bought: the store answers cancelled
        idle();
        assertNull(dialogText());
        assertEquals(starts, starts());

        // Response code 6 appears as a number in the purchase-failure alert.
        BillingClient.setResponseCode(6);
        buy(SKU);
        idle();
        assertEquals(String.format(main.getString(R.string.str_error_billing_purchases_fail), 6), dialogText());

        // ITEM_ALREADY_OWNED with a queued purchase is credited and consumed like a success, and
        // it counts as one more flow start.
        BillingClient.setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        BillingClient.addPurchase(purchase("o1", 0));
        buy(SKU);
        idle();
        assertEquals("m1", BackendServer.credited.get("o1"));
        assertFalse(owned());
        assertEquals("[]", cached());
        assertEquals(starts + 1, starts());

        // reset() also clears the response code. The product is added again without a type, and
        // the purchase with state 4 brings up the pending alert while staying owned and uncached.
        BillingClient.reset();
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + SKU + "\"}"));
        BillingClient.addPurchase(purchase("p1", 4));
        buy(SKU);
        idle();
        assertEquals(main.getString(R.string.str_error_billing_pending), dialogText());
        assertTrue(owned());
        assertEquals("[]", cached());
        assertEquals(starts + 2, starts());
    }

    @Test public void withoutAConnectionTheErrorReconnectsAndAnUnknownCodeAlertsNotFound() throws Exception {
        // Without tapCharge the purchase finds no billing connection.
        buy(SKU); // the home page never started the billing client
        idle();
        assertEquals(main.getString(R.string.str_error_billing_connent_fail), dialogText());
        // Confirming the alert reconnects, so the next buy reaches the product lookup, which fails
        // for an unknown code.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_ok).performClick();
        idle();
        buy("starpick_999");
        idle();
        assertEquals(main.getString(R.string.str_error_billing_not_code), dialogText());
    }
}
