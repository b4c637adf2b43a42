/*
 * Checks each entry of PERMISSIONS against the context and, on requestPermission, tells the
 * listener the outcome without ever showing a system prompt. INTERNET is a normal permission
 * granted at install when the manifest declares it, so the result follows the manifest.
 */
package com.eltetec.offerwall.common.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.eltetec.offerwall.common.check.PermissionListener;

/**
 * Checks the permissions the offerwall needs (network access) and reports to the listener.
 */
public class PermissionChecker {

    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET};

    private final Context context;
    private final PermissionListener listener;

    public PermissionChecker(Context context, PermissionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * All must be granted: the first missing one returns false, and an empty array would return
     * true.
     */
    public boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only reports the current state and never asks the user; it does nothing when no listener was
     * given.
     */
    public void requestPermission() {
        if (listener == null) {
            return;
        }
        if (hasPermission()) {
            listener.onSuccess();
        } else {
            listener.onDenied();
        }
    }
}
