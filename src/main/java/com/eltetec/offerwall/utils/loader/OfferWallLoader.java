/*
 * Loads the offer wall list and drives the attp, suc and comp steps of an offer through
 * ApiRequester, reporting results to an OfferWallListener. requestOfferList fetches the list,
 * which parseOfferList filters by stored excluded app keys, API level and installed packages, then
 * reorders with premium offers first. requestAttp, requestSuc and requestComplete post the
 * config's parameters plus one app key, and their parsers record the tried key and excluded keys
 * in ExcludedAppStore, which list loads read back. Codes passed on are the server's own, 1001 for
 * a transport failure, 1007 for an unparseable reply and 1008 for a list status other than "S".
 */
package com.eltetec.offerwall.utils.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.model.info.BannerInfo;
import com.eltetec.offerwall.model.info.PointInfo;
import com.eltetec.offerwall.common.log.AppLog;
import com.eltetec.offerwall.common.prefs.ExcludedAppStore;

public class OfferWallLoader {

    public static final String TAG = OfferWallLoader.class.getSimpleName();
    public final Context context;
    public final OfferWallListener listener;

    /**
     * onFailure's appKey is null for list loads, transport failures and unreadable replies, and
     * carries the key only for a non-zero server code.
     */
    public interface OfferWallListener {
        void onOfferListLoaded(ArrayList<Offer> offerList, BannerInfo bannerInfo, PointInfo pointInfo);
        void onCustomUrl(String url, String appKey);
        void onSucResult(boolean success, String appKey);
        void onCompleted(String appKey, String msg);
        void onFailure(int code, String msg, String appKey);
    }

    public OfferWallLoader(Context context, OfferWallListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Puts the key under "appkey" into the map returned by the config, replacing any entry of that
     * name.
     */
    private Map<String, String> buildParams(ChargeConfig chargeConfig, String key) {
        Map<String, String> params = chargeConfig.getParams(context);
        params.put("appkey", key);
        return params;
    }

    /**
     * The top-level fields are read before the list, so a missing "point_unit", "total_point" or
     * banner field fails the whole load with 1007, while errors inside "item_list" only cut the
     * list short.
     */
    private void parseOfferList(String json, ChargeConfig chargeConfig) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject item;
            JSONArray jsonArray;

            String status = jsonObject.getString("status");

            // Any status but "S" is a server refusal, reported as 1008 with the server's "msg" and
            // no app key.
            if (!status.equals("S")) {
                String errorMsg = jsonObject.getString("msg");
                listener.onFailure(1008, errorMsg, null);
                return;
            }

            PointInfo pointInfo = new PointInfo();
            pointInfo.setPointUnit(jsonObject.getString("point_unit"));
            pointInfo.setTotalPoint(jsonObject.getInt("total_point"));

            // Banner texts are written onto the object returned by chargeConfig.getViewInfo(), and
            // that same object is passed to the listener.
            BannerInfo bannerInfo = chargeConfig.getViewInfo();
            bannerInfo.setPubTitle(jsonObject.getString("pub_title"));
            bannerInfo.setBottomText(jsonObject.getString("bottom_txt"));
            bannerInfo.setBottomUrl(jsonObject.getString("bottom_url"));
            bannerInfo.setColorFlag(jsonObject.getString("color_flag"));

            // 리스트
            final ArrayList<Offer> offerArrayList = new ArrayList<>();

            // Keys from both stored lists, 0 and 1, are merged into one list; it is only used with
            // contains, so a key in both lists changes nothing.
            ArrayList<String> excludeAdAppKeys = new ArrayList<>();
            // 항상 제외 앱 키
            ArrayList<String> excludeAdAppKeysA = ExcludedAppStore.getInstance().getExcludedAppKeys(context, 0);
            if (excludeAdAppKeysA != null && excludeAdAppKeysA.size() > 0) {
                AppLog.info(TAG, "excludeAdAppKeys[always] : " + excludeAdAppKeysA.toString());
                excludeAdAppKeys.addAll(excludeAdAppKeysA);
            }
            // 일일 제외 앱 키
            ArrayList<String> excludeAdAppKeysD = ExcludedAppStore.getInstance().getExcludedAppKeys(context, 1);
            if (excludeAdAppKeysD != null && excludeAdAppKeysD.size() > 0) {
                AppLog.info(TAG, "excludeAdAppKeys[daily] : " + excludeAdAppKeysD.toString());
                excludeAdAppKeys.addAll(excludeAdAppKeysD);
            }

            // This inner try stops the loop at the first malformed item or missing field but keeps
            // the offers gathered so far; a missing "item_list" yields an empty list rather than a
            // failure.
            try {
                jsonArray = jsonObject.getJSONArray("item_list");

                for (int i = 0; i < jsonArray.length(); ++i) {
                    item = jsonArray.getJSONObject(i);

                    // 제외 앱 키
                    if (excludeAdAppKeys.contains(item.getString("appkey"))) {
                        AppLog.info(TAG, "excluded AppKey : " + item.getString("appkey"));
                        continue;
                    }

                    // From API level 30 (Build.VERSION_CODES.R) on, items whose "ad_category_int"
                    // is 1 are dropped before any other offer field is read.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && item.getInt("ad_category_int") == 1) {
                        AppLog.info(TAG, "skipped cpi : " + item.getString("app_nm"));
                        continue;
                    }

                    boolean premiumFlag = item.getInt("premium_flag") == 1;

                    Offer offer = new Offer();
                    offer.setAppKey(item.getString("appkey"));
                    offer.setAppName(item.getString("app_nm"));
                    offer.setAdFlag(item.getString("ad_flag"));
                    offer.setAdCategory(item.getString("ad_category").trim());
                    offer.setAdCategoryInt(item.getInt("ad_category_int"));
                    offer.setAppIcon(item.getString("app_icon"));
                    offer.setContextText(item.getString("context"));
                    offer.setActionPlan(item.getString("action_plan"));
                    offer.setPackageName(item.getString("package_nm"));
                    offer.setCoin(item.getString("coin"));
                    offer.setCoinInt(item.getInt("coinInt"));
                    offer.setTryFlag(item.getString("try_flag"));
                    offer.setTargetOkPackage(item.getString("target_ok_package"));
                    offer.setTargetNoPackage(item.getString("target_no_package"));

                    offer.setCps(item.getString("cps_flag").equals("Y"));
                    offer.setPremium(premiumFlag);
                    // Premium items take their name from "list_title"; view type 3 also swaps the
                    // context text and uses "list_img_a", view type 4 uses "list_img_b", and other
                    // view types set no list image.
                    if (premiumFlag) {
                        offer.setAppName(item.getString("list_title"));
                        if (chargeConfig.getViewInfo().getViewType() == 3) {
                            offer.setContextText(item.getString("list_sub_text"));
                            offer.setListImage(item.getString("list_img_a"));
                        } else if (chargeConfig.getViewInfo().getViewType() == 4) {
                            offer.setListImage(item.getString("list_img_b"));
                        }
                    }

                    // 패키지 매니저를 통해서 확인하여 리스트에 추가할지 말지 확인
                    if (offer.getTryFlag().equals("1") || !offer.getAdFlag().equals("CPI")) {
                        // Offers with try flag "1" or any ad flag other than "CPI" are kept
                        // without looking at installed packages.
                        offerArrayList.add(offer);
                    } else {
                        // 리스트에 추가할 것인지 아닌지 확인
                        if (shouldIncludeOffer(offer.getAppKey(), offer.getPackageName(), offer.getTargetOkPackage(), offer.getTargetNoPackage(), offer.getAdFlag())) {
                            // Only CPI offers whose try flag is not "1" reach the
                            // installed-package rules.
                            offerArrayList.add(offer);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            /// 프리미엄이면 상단으로
            ArrayList<Offer> premiumOffers = new ArrayList<>();
            ArrayList<Offer> otherOffers = new ArrayList<>();
            // The split keeps server order within each group: [A, P1, B, P2] with P1 and P2
            // premium becomes [P1, P2, A, B].
            for (Offer offer : offerArrayList) {
                if (offer.isPremium()) {
                    premiumOffers.add(offer);
                } else {
                    otherOffers.add(offer);
                }
            }

            // The same list object is refilled in place before it goes to the listener.
            offerArrayList.clear();
            offerArrayList.addAll(premiumOffers);
            offerArrayList.addAll(otherOffers);


            listener.onOfferListLoaded(offerArrayList, bannerInfo, pointInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(1007, null, null);
        }
    }

    /**
     * A non-zero code passes the server's code and "msg" with the key; on code 0 the key is saved
     * as the tried key before "custom_url" is read, so it stays saved even if that field is
     * missing and 1007 follows.
     */
    private void parseAttpResponse(String json, String appKey) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            if (resultCode != 0) {
                String resultMsg = jsonObject.getString("msg");
                listener.onFailure(resultCode, resultMsg, appKey);
                return;
            }

            if (!TextUtils.isEmpty(appKey)) {
                ExcludedAppStore.getInstance().putString(context, "offerwall_tried_attp_key", appKey);
            }

            String customUrl = jsonObject.getString("custom_url");
            listener.onCustomUrl(customUrl, appKey);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(1007, null, null);
        }
    }

    /**
     * Installation is judged by whether PackageManager.getPackageInfo finds the name:
     * NameNotFoundException means not installed, and an empty name counts as not installed without
     * a lookup.
     */
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decides whether an offer stays in the list from which of its packages are installed on the
     * device; each empty package name counts as not installed.
     */
    private boolean shouldIncludeOffer(String appKey, String packageName, String targetOkPackage, String targetNoPackage, String adFlag) {
        boolean isTargetOkPackageInstalled = false;
        boolean isTargetNoPackageInstalled = false;
        boolean isAppInstalled = false;

        if (!TextUtils.isEmpty(targetOkPackage)) {
            isTargetOkPackageInstalled = isPackageInstalled(targetOkPackage);
        }

        if (!TextUtils.isEmpty(targetNoPackage)) {
            isTargetNoPackageInstalled = isPackageInstalled(targetNoPackage);
        }

        if (!TextUtils.isEmpty(packageName)) {
            isAppInstalled = isPackageInstalled(packageName);
        }

        /**
         * CPI 인데 PACKAGE 가 이미 설치되어 있는 경우 -> false
         * else
         *
         * TARGET_OK_PACKAGE      TARGET_NO_PACKAGE
         * null                   null                       PACKAGE 가 설치되어 있지 않으면 true
         * notnull                null                       설치된 패키지이면 true
         * null                   notnull                    설치되지 않은 패키지이면 true
         * notnull                notnull                    TARGET_NO_PACKAGE 가 설치되지 않았거나 TARGET_OK_PACKAGE 가 설치된 경우 true
         */
        if (!TextUtils.isEmpty(adFlag) && adFlag.equals("CPI") && isAppInstalled) {
            return false;
        }

        // Example: a CPI offer with no target packages whose package is not installed passes the
        // check above and is kept here; once that package is installed the earlier check already
        // returns false.
        if (TextUtils.isEmpty(targetOkPackage) && TextUtils.isEmpty(targetNoPackage)) {
            if (!isAppInstalled) {
                return true;
            } else {
                return false;
            }
        } else if (!TextUtils.isEmpty(targetOkPackage) && TextUtils.isEmpty(targetNoPackage)) {
            return isTargetOkPackageInstalled;
        } else if (TextUtils.isEmpty(targetOkPackage) && !TextUtils.isEmpty(targetNoPackage)) {
            return !isTargetNoPackageInstalled;
        }

        return !isTargetNoPackageInstalled || isTargetOkPackageInstalled;
    }

    /**
     * Any non-zero code or unreadable body reports onSucResult(false) with the key; on code 0 the
     * tried key is cleared and the app key is handed to addExcludedAppKey before the listener
     * hears of the success.
     */
    private void parseSucResponse(String json, String appKey) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            if (resultCode != 0) {
                listener.onSucResult(false, appKey);
                return;
            }

            ExcludedAppStore.getInstance().putString(context, "offerwall_tried_attp_key", null);
            ExcludedAppStore.getInstance().addExcludedAppKey(context, appKey);

            listener.onSucResult(true, appKey);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onSucResult(false, appKey);
        }
    }

    /**
     * Unlike the suc path, success here stores the key as the tried key and also adds it to the
     * exclusions, both skipped for an empty key; "msg" is optional and may reach onCompleted as
     * null.
     */
    private void parseCompleteResponse(String json, String appKey) {
        AppLog.debug(TAG, "json=" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");

            if (resultCode != 0) {
                String resultMsg = jsonObject.getString("msg");
                listener.onFailure(resultCode, resultMsg, appKey);
                return;
            }

            if (!TextUtils.isEmpty(appKey)) {
                ExcludedAppStore.getInstance().putString(context, "offerwall_tried_attp_key", appKey);
                ExcludedAppStore.getInstance().addExcludedAppKey(context, appKey);
            }

            String msg = null;

            try {
                msg = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCompleted(appKey, msg);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(1007, null, null);
        }
    }

    /**
     * Posts the config's parameters to the offerSDK endpoint; the reply is parsed in the Volley
     * response callback, and a request error becomes onFailure(1001) with no key.
     */
    public void requestOfferList(ChargeConfig chargeConfig, int pageNumber) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseOfferList(body, chargeConfig);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != listener) {
                    listener.onFailure(1001, null, null);
                }
            }
        });

        apiRequester.setEndpoint("offerSDK");
        apiRequester.setParams(chargeConfig.getParams(context));

        apiRequester.send();
    }

    /**
     * The reply parser gets the app key, but a request error is reported without it.
     */
    public void requestAttp(ChargeConfig chargeConfig, String appKey) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseAttpResponse(body, appKey);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != listener) {
                    listener.onFailure(1001, null, null);
                }
            }
        });

        apiRequester.setEndpoint("attp");
        apiRequester.setParams(buildParams(chargeConfig, appKey));

        apiRequester.send();
    }

    /**
     * Unlike the other requests, a transport error here is reported through onSucResult(false,
     * appKey) rather than onFailure.
     */
    public void requestSuc(ChargeConfig chargeConfig, String appKey) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseSucResponse(body, appKey);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != listener) {
                    listener.onSucResult(false, appKey);
                }
            }
        });

        apiRequester.setEndpoint("suc");
        apiRequester.setParams(buildParams(chargeConfig, appKey));

        apiRequester.send();
    }

    /**
     * Posts to the comp endpoint; success is reported through onCompleted and every failure
     * through onFailure.
     */
    public void requestComplete(ChargeConfig chargeConfig, String appKey) {
        ApiRequester apiRequester = new ApiRequester(context, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                parseCompleteResponse(body, appKey);
            }

            @Override
            public void onError(int code, String text) {
                AppLog.debug(TAG, "volley : error");
                if (null != listener) {
                    listener.onFailure(1001, null, null);
                }
            }
        });

        apiRequester.setEndpoint("comp");
        apiRequester.setParams(buildParams(chargeConfig, appKey));

        apiRequester.send();
    }
}
