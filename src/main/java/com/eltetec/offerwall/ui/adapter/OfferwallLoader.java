/*
 * Parses an offer-list JSON string into Offer objects and hands them to a callback, and can
 * serialise offers back into the same shape in the prefs store. load is used both for server
 * responses and for the stored copy: shouldUpdate marks server data, which is written back through
 * convertJson and must not be empty. Stored offers go out through getInstallType, so the written
 * try_flag already includes the attempted state. isPackageInstalled is a separate query on the
 * package manager.
 */
package com.eltetec.offerwall.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eltetec.offerwall.common.log.AppLog;
import com.eltetec.offerwall.common.prefs.ExcludedAppStore;
import com.eltetec.offerwall.model.offer.Offer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the mini offer list ("status" and "item_list", as api/offer_mini sends it) and writes it
 * back in the same shape under "offerwall_mini_list".
 */
public class OfferwallLoader
{
    private static final String TAG = OfferwallLoader.class.getSimpleName();

    /**
     * Exactly one of the two methods is called per load, synchronously on the caller's thread.
     */
    public interface OfferwallLoadCallback
    {
        void onLoaded(ArrayList<Offer> offers, boolean shouldUpdate);

        void onError(int code, String message);
    }

    /**
     * Server data (shouldUpdate true) is also stored, so the two-hour cache can reuse it.
     * No offers from the server gives 1004, a status other than "S" 1008 with the server's message, bad JSON 1007.
     */
    public void load(Context context, String json, boolean shouldUpdate, OfferwallLoadCallback callback)
    {
        // Filled as items parse; a bad item aborts the whole load, so a partial list is never
        // delivered.
        ArrayList<Offer> offers = new ArrayList<>();
        try
        {
            // Text that is not a JSON object throws JSONException and ends in 1007.
            JSONObject jsonObject = new JSONObject(json);
            // A missing status key throws, giving 1007 rather than 1008; a non-S status without a
            // msg key does the same.
            if (!jsonObject.getString("status").equals("S"))
            {
                callback.onError(1008, jsonObject.getString("msg"));
                return;
            }
            // optJSONArray gives null when item_list is absent or not an array; the loop condition
            // then yields an empty list instead of failing.
            JSONArray jsonArray = jsonObject.optJSONArray("item_list");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i)
            {
                // Every key read below is required: getString and getInt throw on a missing key,
                // so one incomplete item fails the whole load with 1007. getInt also accepts
                // numeric strings such as "500".
                JSONObject item = jsonArray.getJSONObject(i);
                Offer offer = new Offer();
                offer.setAppKey(item.getString("appkey"));
                offer.setAppName(item.getString("app_nm"));
                offer.setContextText(item.getString("context"));
                offer.setAppIcon(item.getString("app_icon"));
                offer.setAdCategoryInt(item.getInt("ad_category_int"));
                offer.setAdFlag(item.getString("ad_flag"));
                offer.setCoinInt(item.getInt("coinInt"));
                offer.setActionPlan(item.getString("action_plan"));
                offer.setPackageName(item.getString("package_nm"));
                // Only tryFlag is set, so attpFlag and status stay null and getStatus depends on
                // this value alone.
                offer.setTryFlag(item.getString("try_flag"));
                offers.add(offer);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            callback.onError(1007, null);
            return;
        }

        // Only server data is saved; when writing fails the stored entry is cleared, so an older
        // list cannot be served from storage.
        if (shouldUpdate && !convertJson(context, offers))
        {
            ExcludedAppStore.getInstance().putString(context, "offerwall_mini_list", null);
        }
        // An empty stored list is delivered, so the caller goes on to the server.
        if (shouldUpdate && offers.isEmpty())
        {
            // By this point an empty server list has already been written, so the stored copy also
            // holds zero items.
            callback.onError(1004, null);
            return;
        }
        // shouldUpdate is passed through so the caller can tell server data from the stored copy.
        callback.onLoaded(offers, shouldUpdate);
    }

    /**
     * Stores the offers in the shape load reads; false when they cannot be written.
     */
    public boolean convertJson(Context context, ArrayList<Offer> offers)
    {
        // Every string field must be non-null for the copy to load again: JSONObject.put with a
        // null value drops the key, and load requires every key.
        try
        {
            JSONArray jsonArray = new JSONArray();
            for (Offer offer : offers)
            {
                JSONObject item = new JSONObject();
                item.put("appkey", offer.getAppKey());
                item.put("app_nm", offer.getTitle());
                item.put("context", offer.getSubTitle());
                item.put("app_icon", offer.getIconUrl());
                item.put("ad_category_int", offer.getCategory());
                item.put("ad_flag", offer.getAdFlag());
                item.put("coinInt", offer.getPoint());
                item.put("action_plan", offer.getMessage());
                item.put("package_nm", offer.getPackageName());
                // Writes the folded status rather than the raw tryFlag, so an offer marked through
                // attpFlag or status is stored as try_flag "1".
                item.put("try_flag", offer.getInstallType());
                jsonArray.put(item);
            }
            JSONObject jsonObject = new JSONObject();
            // Status "S" makes load accept the copy as a successful response.
            jsonObject.put("status", "S");
            jsonObject.put("item_list", jsonArray);
            // Replaces the whole stored list each time rather than merging.
            ExcludedAppStore.getInstance().putString(context, "offerwall_mini_list", jsonObject.toString());
            return true;
        }
        catch (JSONException e)
        {
            AppLog.error(TAG, "convertJson : " + e.getMessage());
            return false;
        }
    }

    /**
     * Empty names and names the package manager does not know count as not installed.
     */
    public boolean isPackageInstalled(Context context, String packageName)
    {
        // Null or empty names return false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) return false;

        try
        {
            // GET_META_DATA only widens what is returned; the lookup alone decides. On newer
            // Android versions a package hidden from this app by package visibility rules also
            // throws NameNotFoundException and so counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
