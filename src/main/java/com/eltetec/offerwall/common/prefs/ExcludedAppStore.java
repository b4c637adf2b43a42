/*
 * Singleton wrapper over one private SharedPreferences file: typed get and put helpers plus two
 * string sets of app keys. addExcludedAppKey and addCompletedAppKey add to the permanent set;
 * addDailyAppKey adds to a set that is wiped whenever the stored date differs from today's. The
 * instance holds no state, since every call resolves the prefs from the context it is given.
 * Writes use apply, so they reach disk later but later reads in this process see them at once.
 */
package com.eltetec.offerwall.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The offerwall's stored values and its excluded app keys: type 0 is excluded always, type 1
 * only for the day it was added.
 */
public class ExcludedAppStore {

    /**
     * Renaming the file orphans every stored flag, key set and the cached mini list.
     */
    private static final String PREF_NAME = "trotpick_pref";
    private static final String KEY_ALWAYS = "offerwall_excluded_appkeys";
    private static final String KEY_DAILY = "offerwall_excluded_daily_appkeys";
    private static final String KEY_DAILY_DATE = "offerwall_excluded_daily_date";

    private static ExcludedAppStore instance;

    public static synchronized ExcludedAppStore getInstance() {
        if (instance == null) {
            instance = new ExcludedAppStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * Both this and addCompletedAppKey write to the same permanent set, so the two kinds cannot be
     * told apart when read.
     */
    public void addExcludedAppKey(Context context, String appKey) {
        addKey(context, KEY_ALWAYS, appKey);
    }

    public void addCompletedAppKey(Context context, String appKey) {
        addKey(context, KEY_ALWAYS, appKey);
    }

    /**
     * Clears a stale daily set first, so a key added on an earlier day is not kept alongside
     * today's.
     */
    public void addDailyAppKey(Context context, String appKey) {
        clearDailyIfOld(context);
        addKey(context, KEY_DAILY, appKey);
    }

    /**
     * Type 1 returns today's daily set; any other type returns the permanent set. The result is a
     * new list, so changing it writes nothing back.
     */
    public ArrayList<String> getExcludedAppKeys(Context context, int type) {
        if (type == 1) {
            clearDailyIfOld(context);
        }
        return new ArrayList<>(prefs(context).getStringSet(type == 1 ? KEY_DAILY : KEY_ALWAYS, new HashSet<String>()));
    }

    /**
     * Null or empty keys are skipped, and a duplicate key leaves the set unchanged.
     */
    private void addKey(Context context, String listKey, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // adding.
        Set<String> keys = new HashSet<>(prefs(context).getStringSet(listKey, new HashSet<String>()));
        keys.add(appKey);
        prefs(context).edit().putStringSet(listKey, keys).apply();
    }

    /**
     * Compares the device's local calendar day as yyyyMMdd text: on first use no date is stored,
     * so the set is removed and today recorded; a set written yesterday is removed on the first
     * call today.
     */
    private void clearDailyIfOld(Context context) {
        // Locale.US keeps the digits ASCII, so the same day gives the same text even if the device
        // locale changes.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(prefs(context).getString(KEY_DAILY_DATE, null))) {
            // Removing the set and storing the new date share one edit, so both are applied
            // together.
            prefs(context).edit().remove(KEY_DAILY).putString(KEY_DAILY_DATE, today).apply();
        }
    }
}
