/*
 * Posts one task to the main thread at construction: it reads the shared ChargeConfig and, when a
 * non-empty user id is present, sets the token to the device's ANDROID_ID and calls onSuccess;
 * with no config or an empty user id it calls onFail. The callback always runs later, never inside
 * the constructor, even when that is on the main thread.
 */
package com.eltetec.offerwall.common.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.model.config.ChargeConfig;

/**
 * Starts on construction: gives EltetecOfferwall's user the device id as its token and reports
 * on the main thread; onFail when init has given no user.
 */
public class UserInfoLoader {

    public UserInfoLoader(final Context context, final UserInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChargeConfig config = EltetecOfferwall.getInstance().getUserInfo();
                if (config != null && !TextUtils.isEmpty(config.getUserId())) {
                    // The token is read again on each load and overwrites the previous one;
                    // getParams later sends it with every request.
                    config.setToken(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    callback.onSuccess();
                } else {
                    callback.onFail();
                }
            }
        });
    }
}
