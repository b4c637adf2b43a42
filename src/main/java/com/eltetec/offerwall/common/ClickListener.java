package com.eltetec.offerwall.common;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click within 600 ms. Subclasses override one of the hooks,
 * which are chained: onViewClick -> onClicked -> onViewClicked -> onSingleClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 600;
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public void onViewClick(View v) {
        onClicked(v);
    }

    public void onClicked(View v) {
        onViewClicked(v);
    }

    public void onViewClicked(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
    }
}
