/*
 * Static helpers that format a reward amount with thousands grouping and classify server result
 * codes into groups.
 */
package com.eltetec.offerwall.common;

import java.text.DecimalFormat;

/**
 * Reward text and the server result codes that drop an offer: fail (11, 88), completed (21, 22)
 * and daily limit (23).
 */
public class RewardFormatter {

    public static String format(int reward, String unit) {
        // Example: 12345 with unit "P" gives "12,345P" where the default locale groups with
        // commas; no space is inserted before the unit.
        return new DecimalFormat("#,##0").format(reward) + unit;
    }

    public static boolean isFailCode(int code) {
        return code == 11 || code == 88;
    }

    public static boolean isCompletedCode(int code) {
        return code == 21 || code == 22;
    }

    public static boolean isDailyCode(int code) {
        return code == 23;
    }
}
