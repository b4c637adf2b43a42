/*
 * Debounces clicks: onClick forwards to onViewClick only once at least 600 ms of elapsed realtime
 * have passed since the last accepted click.
 */
package com.eltetec.offerwall.common;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click within 600 ms. Subclasses handle the click in
 * onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 600;
    /**
     * Starts at -600 so the first click always passes: at now 0, 0 minus -600 is 600, which is not
     * below 600.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click leaves lastClickTime unchanged, so the window counts from the last
        // accepted click.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
