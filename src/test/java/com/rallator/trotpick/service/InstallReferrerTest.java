/*
 * Checks the install-referrer path end to end. A referrer broadcast to the app's own package is
 * expected to be stored in the trotpick_pref preferences, passed on to another receiver registered
 * for the same action, and added once as a query to the first home page MainActivity loads. The
 * static forwarded field is the only way OtherReceiver reports back. Each helper drains the main
 * looper, so broadcasts and page loads have finished before their results are read.
 */
package com.rallator.trotpick.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * Static because Robolectric creates the receiver itself, so the test never holds the
     * instance.
     */
    static Intent forwarded;

    /** Another receiver of the referrer broadcast in the app, as an SDK would declare. */
    public static class OtherReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) { forwarded = intent; }
    }

    /**
     * Activity setup and createProviders start Koin's global context; stopping it here lets the
     * next test start it afresh.
     */
    @After public void tearDown() { org.koin.core.context.GlobalContext.INSTANCE.stopKoin(); }

    /**
     * Sends the broadcast, runs the queued receivers, then returns what was stored under
     * install_referrer. A null referrer sends the intent without the extra at all.
     */
    private String referrerBroadcast(Application app, String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        if (referrer != null) intent.putExtra("referrer", referrer);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE).getString("install_referrer", null);
    }

    private String homeLoad() {
        // Each call builds a new activity, so two calls show whether the referrer survives its
        // first use.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview_view_web)).getLastLoadedUrl();
    }

    @Test
    public void referrerIsStoredForwardedAndPassedToTheHomePageOnce() {
        // Set up as at process start, before any broadcast or activity.
        launcher.AppLauncher.createProviders();
        Application app = RuntimeEnvironment.getApplication();
        // Registers OtherReceiver with a filter for the referrer action, so the broadcast has a
        // second receiver in the app to reach.
        ComponentName other = new ComponentName(app, OtherReceiver.class);
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = other.getClassName();
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.android.vending.INSTALL_REFERRER"));

        assertEquals("utm_source=x&utm_medium=y", referrerBroadcast(app, "utm_source=x&utm_medium=y"));
        assertEquals("utm_source=x&utm_medium=y", forwarded.getStringExtra("referrer"));
        String first = homeLoad();
        assertTrue(first, first.endsWith("?utm_source=x&utm_medium=y"));
        String second = homeLoad();
        // The second load is the first URL with its query cut off: "…?utm_source=x&utm_medium=y"
        // becomes the bare home URL, so the referrer is used only once.
        assertEquals(first.substring(0, first.indexOf('?')), second);

        // Stores a value first, so the next line proves that a broadcast without the extra
        // overwrites it with an empty string rather than keeping "old".
        referrerBroadcast(app, "old");
        assertEquals("", referrerBroadcast(app, null));
    }
}
