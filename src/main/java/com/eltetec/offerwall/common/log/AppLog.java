/*
 * Thin static wrappers over android.util.Log, one per priority, taking the tag and message
 * unchanged.
 */
package com.eltetec.offerwall.common.log;

import android.util.Log;

public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Writes at warning priority through Log.w, so these entries show up as warnings.
     */
    public static void log(String tag, String msg) {
        Log.w(tag, msg);
    }
}
