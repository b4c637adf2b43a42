/*
 * Sends offer-related calls for a single Offer through a fresh ApiRequester each time and turns
 * the JSON replies into OfferActionListener callbacks. requestOfferMini passes the raw body
 * through, while requestAttp and requestComp post the config's parameters plus the offer's app key
 * and parse a reply whose "code" field is 0 on success. Server-side failures pass the server's
 * code and message on, an unparseable reply is reported as 1007 and a transport failure as 1001.
 */
package com.eltetec.offerwall.utils.loader;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.common.log.AppLog;

public class OfferActionLoader {

    public static final String TAG = OfferActionLoader.class.getSimpleName();
    public Context context;
    public OfferActionListener callback;

    public interface OfferActionListener {
        void onOfferMiniLoaded(String jsonOfferMini);

        void onOfferRedirect(Offer offer, String customUrl);
        void onOfferCompleted(Offer offer, String msg);
        void onOfferFailed(Offer offer, int errorCode, String resultMsg);
        void onError(int code, String message);
    }

    public OfferActionLoader(Context context, OfferActionListener listener) {
        this.context = context;
        this.callback = listener;
    }

    /**
     * Adds the offer's key under "appkey" to the map the config returns, replacing any entry
     * already under that name.
     */
    private Map<String, String> buildParams(ChargeConfig chargeConfig, String key) {
        Map<String, String> params = chargeConfig.getParams(context);
        params.put("appkey", key);
        return params;
    }

    /**
     * A non-zero "code" ends in onOfferFailed with the server's own code and "msg"; code 0
     * requires "custom_url", and a missing field or malformed body lands in the catch as failure
     * 1007.
     */
    private void parseAttpResponse(String json, Offer offer) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            if (resultCode != 0) {
                String resultMsg = jsonObject.getString("msg");
                callback.onOfferFailed(offer, resultCode, resultMsg);
                return;
            }

            String customUrl = jsonObject.getString("custom_url");
            callback.onOfferRedirect(offer, customUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onOfferFailed(offer, 1007, null);
        }
    }

    private void parseCompResponse(String json, Offer offer) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            if (resultCode != 0) {
                String resultMsg = jsonObject.getString("msg");
                callback.onOfferFailed(offer, resultCode, resultMsg);
                return;
            }

            // On success "msg" is optional: if it is absent the inner catch keeps msg null and
            // onOfferCompleted still runs.
            String msg = null;

            try {
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.onOfferCompleted(offer, msg);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onOfferFailed(offer, 1007, null);
        }
    }

    /**
     * The body is handed over unparsed; a request error becomes onError(1001, null), and nothing
     * is reported if no listener was given.
     */
    public void requestOfferMini(ChargeConfig chargeConfig) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                callback.onOfferMiniLoaded(body);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != callback) {
                    callback.onError(1001, null);
                }
            }
        });

        apiRequester.setEndpoint("api/offer_mini");
        apiRequester.setParams(chargeConfig.getParams(context));

        apiRequester.send();
    }

    /**
     * Posts to the attp endpoint; the offer object is captured so that both the reply path and the
     * error path report against it.
     */
    public void requestAttp(ChargeConfig chargeConfig, Offer offer) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseAttpResponse(body, offer);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != callback) {
                    // Transport failures are tied to the offer as failure 1001 through the same
                    // callback that carries server refusals.
                    callback.onOfferFailed(offer, 1001, null);
                }
            }
        });

        apiRequester.setEndpoint("attp");
        apiRequester.setParams(buildParams(chargeConfig, offer.getAppKey()));

        apiRequester.send();
    }

    public void requestComp(ChargeConfig chargeConfig, Offer offer) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseCompResponse(body, offer);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != callback) {
                    callback.onOfferFailed(offer, 1001, null);
                }
            }
        });

        apiRequester.setEndpoint("comp");
        apiRequester.setParams(buildParams(chargeConfig, offer.getAppKey()));

        apiRequester.send();
    }
}
