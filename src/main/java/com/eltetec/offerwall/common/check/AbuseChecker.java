/*
 * Reports a device as not allowed when an su binary exists at any of three fixed paths, and as
 * allowed otherwise.
 */
package com.eltetec.offerwall.common.check;

import android.content.Context;

import com.eltetec.offerwall.model.config.ChargeConfig;

import java.io.File;

/**
 * A rooted device can fake installs, so it is not allowed to take part.
 */
public class AbuseChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public boolean isAllowed(Context context, ChargeConfig config) {
        for (String path : SU_PATHS) {
            // The first path found decides; File.exists also returns false for a path the app
            // cannot see, so such a path counts as absent.
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }
}
