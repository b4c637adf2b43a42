/*
 * Saves the "referrer" extra of an install broadcast into private shared preferences under
 * "install_referrer", then hands the same context and intent to an InstallReferrerForwarder. The
 * write is committed before forwarding, so the stored value exists by the time the forwarder runs.
 * An exception in either step is printed and swallowed, so the broadcast itself never fails.
 */
package com.rallator.trotpick.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.InstallReferrerForwarder;
import unnamed.PreferenceUtil;
import unnamed.ScreenTracker;
import unnamed.AppLogger;

public final class InstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 리퍼러 저장 후 다음 리시버로 전달

        AppLogger appLogger = AppLogger.instance;
        // The ternary keeps this log line from dereferencing a null intent, which is why it can
        // run before the null guard.
        appLogger.debug("onReceive intent=" + (intent != null ? intent.getStringExtra("referrer") : null));
        if (context == null || intent == null)
            return;

        try
        {
            String referrer = intent.getStringExtra("referrer");

            ScreenTracker.instance.logPrefOpen();
            SharedPreferences pref = context.getSharedPreferences(PreferenceUtil.FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            ScreenTracker.instance.logPrefEdit();
            String referrerKey = "install_referrer";
            // A missing extra is stored as an empty string instead of being skipped, so a later
            // broadcast without a referrer overwrites an earlier value.
            String prefRefferer = referrer != null ? referrer : "";
            edit.putString(referrerKey, prefRefferer);
            // commit writes synchronously, so the value is on disk before the forwarder is called.
            edit.commit();

            InstallReferrerForwarder forwarder = new InstallReferrerForwarder();
            forwarder.onReceive(context, intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
