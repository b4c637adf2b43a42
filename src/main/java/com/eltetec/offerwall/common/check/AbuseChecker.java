package com.eltetec.offerwall.common.check;

import android.content.Context;

import com.eltetec.offerwall.model.config.ChargeConfig;

import java.io.File;

/**
 * A rooted device can fake installs, so it is not allowed to take part.
 * isAbusing is the mini offerwall's name for the same check: true means the user may load offers.
 */
public class AbuseChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public boolean isAllowed(Context context, ChargeConfig config) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAbusing(Context context, ChargeConfig config) {
        return isAllowed(context, config);
    }
}
