/*
 * Carries the publisher key and user id fixed at construction, a mutable token and the shared
 * BannerInfo, and builds the request parameter map from them. It is Serializable, so the
 * BannerInfo it holds must stay Serializable too for the config to be written.
 */
package com.eltetec.offerwall.model.config;

import android.content.Context;
import android.os.Build;

import com.eltetec.offerwall.model.info.BannerInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The publisher and user the offerwall runs for, the request parameters sent with every call,
 * and the view settings (BannerInfo) shared by the screens.
 */
public class ChargeConfig implements Serializable {

    private final String publisherKey;
    private final String userId;
    /**
     * Starts empty, so parameters carry an empty token until UserInfoLoader sets one.
     */
    private String token = "";
    /**
     * Present from the start, so getViewInfo returns an object unless setViewInfo stores null.
     */
    private BannerInfo bannerInfo = new BannerInfo();

    public ChargeConfig(String publisherKey, String userId) {
        this.publisherKey = publisherKey;
        this.userId = userId;
    }

    /** A new map on each call; values are never null. */
    public Map<String, String> getParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("publisher_key", publisherKey == null ? "" : publisherKey);
        params.put("user_id", userId == null ? "" : userId);
        params.put("token", token == null ? "" : token);
        // The numeric API level such as "33", not the release name.
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // The package of the app owning the passed context, which is the host app.
        params.put("package_name", context.getPackageName());
        return params;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public BannerInfo getViewInfo() {
        return bannerInfo;
    }

    /**
     * Replaces the object shared with everything that reads this config.
     */
    public void setViewInfo(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }
}
