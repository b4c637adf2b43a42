/*
 * Posts the user's charge parameters through ApiRequester and turns the JSON reply into a
 * LoaderCallback event. requestUserInfo and requestCharge both go through send, whose listener
 * hands the body to parseResponse with a flag saying which result type to build.
 */
package com.eltetec.offerwall.utils.loader;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.eltetec.offerwall.model.charge.ChargeResult;
import com.eltetec.offerwall.model.charge.UserInfo;
import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.common.log.AppLog;

/**
 * Charge API: "api/charge_info" for the user's points and "api/charge" (+ "amount") for a charge.
 * A non-zero code goes to onError with the server's code and message, bad JSON gives 1007 and any
 * transport error 1001.
 */
public class Loader {

    public static final String TAG = "Loader";
    public final Context context;
    /**
     * Every outcome, success or error, is delivered to this one callback.
     */
    public final LoaderCallback callback;

    public interface LoaderCallback {
        void onChargeCompleted(ChargeResult result);

        void onUserInfoLoaded(UserInfo info);

        void onError(int code, String msg);
    }

    public Loader(Context context, LoaderCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void parseResponse(String json, boolean isCharge) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            // Any non-zero code stops here, before the result fields are read.
            if (resultCode != 0) {
                // A non-zero reply without "msg" throws here and is reported as 1007 instead of
                // its own code.
                callback.onError(resultCode, jsonObject.getString("msg"));
                return;
            }

            if (isCharge) {
                // A charge reply needs a string "barcode" and an integer "point".
                callback.onChargeCompleted(new ChargeResult(jsonObject.getString("barcode"), jsonObject.getInt("point")));
            } else {
                // All five fields are required, so one missing field turns the whole reply into
                // error 1007.
                callback.onUserInfoLoaded(new UserInfo(jsonObject.getString("user_name"), jsonObject.getInt("point"),
                        jsonObject.getString("point_unit"), jsonObject.getString("warning1"), jsonObject.getString("warning2")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(1007, null);
        }
    }

    private void send(String endpoint, Map<String, String> params, final boolean isCharge) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseResponse(body, isCharge);
            }

            @Override
            public void onError(int code, String text) {
                // The requester's code and text are dropped, and the callback gets 1001 with a
                // null message.
                AppLog.debug(TAG, "volley : error");
                if (null != callback) {
                    callback.onError(1001, null);
                }
            }
        });

        apiRequester.setEndpoint(endpoint);
        apiRequester.setParams(params);

        apiRequester.send();
    }

    public void requestUserInfo(ChargeConfig chargeConfig) {
        send("api/charge_info", chargeConfig.getParams(context), false);
    }

    public void requestCharge(ChargeConfig chargeConfig, int amount) {
        Map<String, String> params = chargeConfig.getParams(context);
        // The amount is added to the map from getParams as a decimal string, so 500 is sent as
        // "500".
        params.put("amount", String.valueOf(amount));
        send("api/charge", params, true);
    }
}
