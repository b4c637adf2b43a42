/*
 * Robolectric tests of MiniOfferwallView placed in a bare Activity against the in-process
 * BackendServer. The listener appends 0 or an error code to reports, and report() runs an action
 * and returns the next entry, so each step is checked by its outcome code. The keys map turns
 * displayed app names back into offer keys, letting rows() print the three visible rows as a short
 * key string. The tests cover click flows, the stored-list rule, failure codes and the shared
 * request queue.
 */
package com.eltetec.offerwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.ChargeServer;
import backend.OffersServer;
import com.eltetec.offerwall.ui.adapter.MiniOfferwallView;
import com.google.gson.JsonObject;
import com.rallator.trotpick.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A host app's plain Activity places the mini offerwall: createView(listener), later refresh(). */
@RunWith(RobolectricTestRunner.class)
public class MiniOfferwallTest {
    /**
     * Package-private so ChargeScreenTest can import them statically.
     */
    static final String KEY = "ELTETEC_PUBLISHER_KEY", USER = "member7";
    private final List<Integer> reports = new ArrayList<>(); // 0 = onSuccess, else the error code
    private final Map<String, String> keys = new HashMap<>(); // app_nm -> appkey
    private Activity activity;
    private MiniOfferwallView mini;
    private View view;

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of main-looper idle and a 25 ms sleep, about ten seconds; the final
        // check lets a condition met in the last round pass.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before public void setUp() throws Exception {
        BackendServer.start();
        ChargeServer.register();
        // Built from the server's offers before any test changes them; with a repeated app_nm the
        // key put later wins.
        OffersServer.offers.forEach((k, o) -> keys.put(o.get("app_nm").getAsString(), k));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        EltetecOfferwall.getInstance().init(activity, KEY, USER);
    }

    @After public void tearDown() { BackendServer.stop(); org.koin.core.context.GlobalContext.INSTANCE.stopKoin(); }

    /** Runs the action and returns the listener's next report. */
    private int report(Runnable action) throws InterruptedException {
        // The count is taken before running, so a report made synchronously inside the action
        // still counts; only the first new report is returned.
        int n = reports.size();
        action.run();
        await(() -> reports.size() > n);
        return reports.get(n);
    }

    private int show() throws InterruptedException {
        // A new view per call; the report returned is the first one after createView.
        mini = new MiniOfferwallView(activity, EltetecOfferwall.getInstance().getUserInfo());
        return report(() -> activity.setContentView(view = mini.createView(new EltetecMiniOfferwallListener() {
            @Override public void onSuccess() { reports.add(0); }
            @Override public void onError(int code, String message) { reports.add(code); }
        })));
    }

    private View row(int i) {
        ListView list = view.findViewById(R.id.listview_eltetec_offerwall_mini);
        return list.getAdapter().getView(i, null, list);
    }

    private String rows() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) shown.append(' ').append(keys.get(((TextView) row(i).findViewById(R.id.text_eltetec_offerwall_title)).getText().toString()));
        // Always reads three positions; substring(1) drops the leading space, and a title missing
        // from keys shows as null.
        return shown.substring(1);
    }

    private String url(String key) { return OffersServer.offers.get(key).get("custom_url").getAsString(); }

    private void click(int i) { row(i).findViewById(R.id.layout_eltetec_offerwall_list_item).performClick(); }

    private Intent started() throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsThreeOffersAttemptedFirstAndRunsInstallCompAndAttpClicks() throws Exception {
        assertEquals(0, show());
        // Initial order A001 A002 A003; the third row shows +200.
        assertEquals("A001 A002 A003", rows());
        assertEquals("+200", ((TextView) row(2).findViewById(R.id.text_eltetec_offerwall_reward)).getText().toString());

        click(2); // a CPI not yet tried nor installed: attp, then the store
        assertEquals(url("A003"), started().getDataString());
        assertTrue(OffersServer.user(USER).attempted.contains("A003"));
        assertEquals(0, report(mini::refresh));
        // After refresh the attempted A003 moves to the top, showing its install check in place of
        // the reward.
        assertEquals("A003 A001 A002", rows());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.text_install_check).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_reward_mini).getVisibility());

        PackageInfo mall = new PackageInfo();
        mall.packageName = "com.example.mall";
        shadowOf(activity.getPackageManager()).installPackage(mall);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = mall.packageName;
        main.activityInfo.name = "com.example.mall.Main";
        // The ResolveInfo is keyed to a package-scoped MAIN/LAUNCHER intent, so a launch intent
        // for that package resolves to this activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mall.packageName), main);
        assertEquals(0, report(() -> click(0))); // installed now: comp credits it, the app opens, the row goes
        assertEquals("com.example.mall", started().getComponent().getPackageName());
        assertEquals("200P 적립되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(200, OffersServer.user(USER).points);
        // A003 leaves and A004 fills the third slot.
        assertEquals("A001 A002 A004", rows());

        click(0); // another category: confirm dialog with the action plan, then attp
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the offer's action_plan field.
        assertEquals(OffersServer.offers.get("A001").get("action_plan").getAsString(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(url("A001"), started().getDataString());
        assertEquals(0, report(mini::refresh));
        // After the attempt and refresh, A001 is gone as well.
        assertEquals("A002 A004 A005", rows());
    }

    @Test
    public void storedListIsReusedForTwoHoursOnlyWhenItHoldsFourOrMore() throws Exception {
        assertEquals(0, show());
        JsonObject a001 = OffersServer.offers.remove("A001");
        assertEquals(0, report(mini::refresh));
        // With a fresh stored list of four or more, the refresh ignores A001's removal on the
        // server.
        assertEquals("A001 A002 A003", rows());

        // Backdates the stored load time by two hours and a minute, past the reuse window.
        Runnable twoHoursLater = () -> activity.getSharedPreferences("trotpick_pref", 0).edit()
                .putLong("offerwall_loaded_time", System.currentTimeMillis() - 2 * 3600_000L - 60_000L).commit();
        twoHoursLater.run();
        assertEquals(0, report(mini::refresh));
        // The backdated refresh fetches anew, so A001 drops out.
        assertEquals("A002 A003 A004", rows());

        // Three offers remain on the server, so the next backdated fetch stores only three.
        OffersServer.offers.keySet().retainAll(List.of("A002", "A003", "A004"));
        twoHoursLater.run();
        assertEquals(0, report(mini::refresh));
        OffersServer.offers.remove("A002");
        OffersServer.offers.put("A001", a001);
        assertEquals(0, report(mini::refresh)); // fresh, but only three stored
        // The refetch sees A002 gone and A001 back.
        assertEquals("A003 A004 A001", rows());
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        EltetecOfferwall.getInstance().init(activity, KEY, "");
        // An empty user id fails at creation with 1002.
        assertEquals(1002, show());

        EltetecOfferwall.getInstance().init(activity, "OTHER_KEY", USER);
        // An unknown key yields 1005, and the view shows the server's message text.
        assertEquals(1005, report(mini::refresh));
        TextView error = view.findViewById(R.id.text_offerwall_mini_error);
        assertEquals("unknown publisher", error.getText().toString());

        EltetecOfferwall.getInstance().init(activity, KEY, USER);
        OffersServer.offers.keySet().retainAll(List.of("A001", "A002"));
        // Two offers, fewer than the three rows, yield 1004 with the not-found text; an empty list
        // does too.
        assertEquals(1004, report(mini::refresh));
        assertEquals(activity.getString(R.string.eltetec_offerwall_mini_ad_not_found), error.getText().toString());
        OffersServer.offers.clear();
        assertEquals(1004, report(mini::refresh));

        BackendServer.stop();
        // With the server down the code is 1001.
        assertEquals(1001, report(mini::refresh));
    }

    @Test
    public void requestsShareOneQueue() throws Exception {
        assertEquals(0, show());
        assertEquals(0, report(mini::refresh));
        // Volley starts four NetworkDispatcher threads per queue by default, so at most four means
        // both requests went through a single queue.
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count() <= 4);
    }
}
