/*
 * Process-wide singleton that keeps the ChargeConfig built by init and the permission-popup flag,
 * and launches EltetecOfferwallActivity. init must run before the offerwall opens, because the
 * activity and UserInfoLoader read getUserInfo, and UserInfoLoader reports onFail while it is
 * still null. setUserInfo replaces the shared config outright, so every later reader sees the new
 * object.
 */
package com.eltetec.offerwall;

import android.content.Context;
import android.content.Intent;

import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;

/**
 * SDK entry point: holds the shared config (user info) and opens the offerwall screen.
 */
public class EltetecOfferwall {

    private static EltetecOfferwall instance;

    private ChargeConfig userInfo;
    private boolean showPermissionPopup;

    /**
     * Lazily creates the single instance; synchronized so two threads arriving at first use cannot
     * each build one.
     */
    public static synchronized EltetecOfferwall getInstance() {
        if (instance == null) {
            instance = new EltetecOfferwall();
        }
        return instance;
    }

    /**
     * Each call builds a fresh config, so a token or BannerInfo set on the previous config is
     * dropped.
     */
    public void init(Context context, String publisherKey, String userId) {
        userInfo = new ChargeConfig(publisherKey, userId);
    }

    /** Whether the terms screen asks the user (true) or agrees for the host (false). */
    public void setShowPermissionPopup(boolean showPermissionPopup) {
        this.showPermissionPopup = showPermissionPopup;
    }

    public boolean isShowPermissionPopup() {
        return showPermissionPopup;
    }

    public void startEltetecOfferwallActivity(Context context) {
        context.startActivity(new Intent(context, EltetecOfferwallActivity.class));
    }

    public ChargeConfig getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ChargeConfig userInfo) {
        this.userInfo = userInfo;
    }
}
