/*
 * Drives the purchase retry cycle against the in-process BackendServer and the test BillingClient.
 * Once PrevBillingService is bound and a billing member is stored, it enqueues
 * BillingServiceWorker work through WorkManager at each minute tick. Each run resends purchases
 * cached in preferences, then credits and consumes owned ones. setUp installs a WorkManager whose
 * executor only queues worker runnables in workerThread, so no worker runs until runWork drains
 * them. The main looper's fake clock, advanced by minutes(), paces the ticks. Results are read
 * from the cached list, the server's credited map and the WorkInfo states.
 */
package com.rallator.trotpick.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import backend.BackendServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.JavascriptBridge;

/** PrevBillingService's one-minute cycle, BillingServiceWorker run by WorkManager, the back end's answer. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRetryTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences pref = app.getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE);
    /**
     * WorkManager hands each worker's runnable here instead of to a thread; runWork runs them in
     * order on the test thread.
     */
    final List<Runnable> workerThread = new ArrayList<>(); // workers run when the test says
    /**
     * The instance in place before setUp; tearDown restores it so later tests see the usual
     * WorkManager.
     */
    WorkManagerImpl previous;

    static Purchase purchase(String token, String sku, String app) throws Exception {
        // Builds a Purchase from the billing JSON with only product id, package name and token;
        // the signature is a fixed placeholder string.
        return new Purchase("{\"productId\":\"" + sku + "\",\"packageName\":\"" + app + "\",\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    /**
     * Defaults to the product the server prices in setUp and to the package the server expects.
     */
    static Purchase purchase(String token) throws Exception { return purchase(token, "starpick_10", BackendServer.APP); }

    @Before public void setUp() throws Exception {
        // Runs RxJava io work inline on the calling thread, so back-end calls made by a worker
        // finish inside runWork.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The task executor runs inline, so WorkManager's own bookkeeping is synchronous; only
        // worker bodies wait in workerThread.
        Configuration conf = new Configuration.Builder().setExecutor(workerThread::add).setTaskExecutor(Runnable::run).build();
        previous = WorkManagerImpl.getInstance();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, conf, new WorkManagerTaskExecutor(conf.getTaskExecutor()), true));
        BillingClient.reset();
        BackendServer.start();
        BackendServer.member("m1");
        // starpick_10 is worth 10; two credited purchases for m1 make the 20 checked in the first
        // test.
        BackendServer.products.put("starpick_10", 10);
    }

    @After public void tearDown() {
        WorkManagerImpl.setDelegate(previous);
        BackendServer.stop();
        BillingClient.reset();
        RxJavaPlugins.reset();
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    /** PrevBillingService created and bound, as MainActivity's bindService does, without the activity. */
    PrevBillingService bound() { return Robolectric.buildService(PrevBillingService.class).create().bind().get(); }

    void store(String memberId, Purchase... cached) {
        // Gson writes an empty varargs array as "[]", the same value tests expect after a
        // successful resend. commit, not apply, makes the write land before the service reads it.
        pref.edit().putString("billing_member_id", memberId).putString("billing_api_purchase_list", new Gson().toJson(cached)).commit();
    }

    String cached() { return pref.getString("billing_api_purchase_list", ""); }

    /**
     * Runs every delayed main-looper message due within n fake minutes; this is what fires the
     * service's minute ticks.
     */
    void minutes(int n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n)); }

    void runWork() {
        // The first idle lets the service enqueue its work. The loop runs queued workers,
        // including any they queue. The last idle delivers whatever they posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        while (!workerThread.isEmpty()) workerThread.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<WorkInfo.State> works() throws Exception {
        List<WorkInfo.State> states = new ArrayList<>();
        // Counts every run enqueued so far, in any state, through the tag equal to the worker's
        // class name.
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(BillingServiceWorker.class.getName()).get()) states.add(w.getState());
        return states;
    }

    /**
     * A fresh client's query; a non-empty list means some in-app purchase is still unconsumed.
     */
    boolean owned() { return !BillingClient.newBuilder(app).build().queryPurchases("inapp").getPurchasesList().isEmpty(); }

    void broadcast(String what) {
        app.sendBroadcast(new Intent("com.rallator.trotpick.PREV_BILLING_" + what));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void mainActivitysBindingStartsTheCycleThatResendsACachedPurchaseThenConsumesAnOwnedOneUntilAPageStops() throws Exception {
        store("m1", purchase("t1")); // a purchase whose sync failed earlier
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // binds PrevBillingService
        // The binding's first run resends t1 to m1 and empties the cache.
        runWork();
        assertEquals("m1", BackendServer.credited.get("t1"));
        assertEquals("[]", cached());

        BillingClient.addPurchase(purchase("o1")); // bought, never consumed
        // One minute on, the next run credits o1, consumes it, and adds another 10 starpicks to
        // m1.
        minutes(1);
        runWork();
        assertEquals("m1", BackendServer.credited.get("o1"));
        assertFalse(owned());
        assertEquals("[]", cached());
        assertEquals(20, BackendServer.member("m1").starpicks);

        // The bridge's purchase call from the page is expected to end the cycle. Three minutes
        // later o2 is still owned and only the two earlier runs exist.
        WebView web = main.findViewById(R.id.webview_view_web);
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("trotpick_bridge")).sendStarpick("{\"starpickCode\":\"starpick_10\"}");
        BillingClient.addPurchase(purchase("o2"));
        minutes(3);
        runWork();
        assertTrue(owned());
        assertEquals(2, works().size());
    }

    @Test public void theBackEndsCodeDecidesRemoval() throws Exception {
        store("m1");
        // Only one member is stored and nothing is cached, so this first run just starts the
        // cycle.
        bound(); // binding with a billing member starts the cycle too
        runWork();
        BackendServer.member("gone").withdrawn = true;
        BackendServer.credited.put("c1", "m0");
        // Each row gives the stored member, the cached purchase, and whether a run should drop it
        // from the cache. The trailing numbers are the server codes each case draws. Only
        // maintenance and no answer keep the purchase for a later try.
        Object[][] cases = { // member, purchase, removed
                {"gone", purchase("w1"), true},                                 // 60
                {"nobody", purchase("n1"), true},                               // 31
                {"m1", purchase("u1", "starpick_99", BackendServer.APP), true}, // 32
                {"m1", purchase("c1"), true},                                   // 34
                {"m1", purchase("a1", "starpick_10", "com.other.app"), true},   // 35
                {"m1", purchase("x1"), true},                                   // 42 (the app's key no longer the server's)
                {"m1", purchase("k1"), false},                                  // 40 (maintenance)
                {"m1", purchase("k2"), false}};                                 // no answer
        for (Object[] c : cases) {
            Purchase p = (Purchase) c[1];
            // Saved each pass and restored after the run, so the changed key affects only the x1
            // case.
            String appKey = System.getProperty("getSecurityKey");
            if (p.getPurchaseToken().equals("x1")) System.setProperty("getSecurityKey", "0123456789abcdef");
            if (p.getPurchaseToken().equals("k1")) BackendServer.setMaintenance("점검", "잠시 후");
            // This case has no server at all; the stop is last because nothing restarts the
            // server.
            if (p.getPurchaseToken().equals("k2")) BackendServer.stop();
            store((String) c[0], p);
            minutes(1);
            runWork();
            System.setProperty("getSecurityKey", appKey);
            // The token is the message, so a failure names its case.
            assertEquals(p.getPurchaseToken(), c[2], !cached().contains(p.getPurchaseToken()));
            if (p.getPurchaseToken().equals("x1")) assertNull(BackendServer.credited.get("x1")); // 42, not credited
        }
    }

    @Test public void oneTickAMinuteWhileABillingMemberIsStoredAndStopOrNoMemberCancels() throws Exception {
        bound();
        // With no billing member stored, START enqueues nothing even after two minutes.
        broadcast("START");
        minutes(2);
        assertEquals(0, works().size());

        store("m1");
        broadcast("START");
        // While a cycle runs, a repeated START adds no second one: the list holds a single RUNNING
        // entry.
        broadcast("START"); // the running cycle goes on
        assertEquals(Collections.singletonList(WorkInfo.State.RUNNING), works());
        minutes(1);
        // The next minute's tick adds the second run.
        assertEquals(2, works().size());
        broadcast("STOP");
        minutes(3);
        // STOP cancels both runs, and three further minutes add no new ones.
        assertEquals(Collections.nCopies(2, WorkInfo.State.CANCELLED), works());

        broadcast("START");
        store("");
        // START begins a third run; with the member cleared, the next tick ends the cycle, so
        // three cancelled runs remain.
        minutes(4); // the cycle ends at the minute with no member left
        assertEquals(Collections.nCopies(3, WorkInfo.State.CANCELLED), works());
    }
}
