/*
 * Plain data holder for one offer, filled field by field through setters and read through getters
 * that often expose one field under several names. getReward, getPoint and getOrder all return
 * coinInt; getSubTitle and getFeaturedSubTitle both return contextText; isPremium and isFeatured
 * both return premium; getType and getAdFlag both return adFlag. The only derived value is the
 * status, which folds tryFlag, attpFlag and the raw status field into "1" or "0"; getInstallType
 * returns the same value.
 */
package com.eltetec.offerwall.model.offer;

/**
 * One offer of the list (offerSDK item_list / offer_mini). Status "0" means not yet attempted,
 * "1" attempted (try_flag "1", or marked after attp), so the row shows the install check.
 */
public class Offer {

    private String appKey;
    private String appName;
    private String adFlag;
    private String adCategory;
    private int adCategoryInt;
    private String appIcon;
    private String contextText;
    private String actionPlan;
    private String packageName;
    private String coin;
    private int coinInt;
    private String tryFlag;
    private String targetOkPackage;
    private String targetNoPackage;
    private boolean cps;
    private boolean premium;
    private String listImage;
    private String attpFlag;
    private String status;

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setAdFlag(String adFlag) { this.adFlag = adFlag; }

    public void setAdCategory(String adCategory) { this.adCategory = adCategory; }

    public void setAdCategoryInt(int adCategoryInt) { this.adCategoryInt = adCategoryInt; }

    public void setAppIcon(String appIcon) { this.appIcon = appIcon; }

    public void setContextText(String contextText) { this.contextText = contextText; }

    public void setActionPlan(String actionPlan) { this.actionPlan = actionPlan; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public void setCoin(String coin) { this.coin = coin; }

    public void setCoinInt(int coinInt) { this.coinInt = coinInt; }

    public void setTryFlag(String tryFlag) { this.tryFlag = tryFlag; }

    public void setTargetOkPackage(String targetOkPackage) { this.targetOkPackage = targetOkPackage; }

    public void setTargetNoPackage(String targetNoPackage) { this.targetNoPackage = targetNoPackage; }

    public void setCps(boolean cps) { this.cps = cps; }

    public void setPremium(boolean premium) { this.premium = premium; }

    public void setListImage(String listImage) { this.listImage = listImage; }

    public void setAttpFlag(String attpFlag) { this.attpFlag = attpFlag; }

    public void setStatus(String status) { this.status = status; }

    public String getAppKey() { return appKey; }

    public String getTitle() { return appName; }

    public String getSubTitle() { return contextText; }

    public String getFeaturedSubTitle() { return contextText; }

    public String getMessage() { return actionPlan; }

    public String getIconUrl() { return appIcon; }

    public String getBannerUrl() { return listImage; }

    public int getReward() { return coinInt; }

    public int getPoint() { return coinInt; }

    public int getOrder() { return coinInt; }

    public int getCategory() { return adCategoryInt; }

    public String getCategoryName() { return adCategory; }

    public String getType() { return adFlag; }

    public String getAdFlag() { return adFlag; }

    public String getPackageName() { return packageName; }

    public String getTryFlag() { return tryFlag; }

    public String getTargetOkPackage() { return targetOkPackage; }

    public String getTargetNoPackage() { return targetNoPackage; }

    public boolean isPremium() { return premium; }

    public boolean isFeatured() { return premium; }

    /** The list carries no completion flag: listed offers are never done. */
    public boolean isDone() { return false; }

    public String getStatus() {
        // Any one marker gives "1": try_flag "1", attpFlag "Y" or raw status "1". Example: tryFlag
        // "0", attpFlag null and status "1" give "1"; all three null give "0". Calling equals on
        // the literals keeps null fields from throwing.
        return "1".equals(tryFlag) || "Y".equals(attpFlag) || "1".equals(status) ? "1" : "0";
    }

    /**
     * OfferwallLoader stores this value under try_flag, so an offer marked through attpFlag or
     * status reads back from storage with tryFlag "1".
     */
    public String getInstallType() { return getStatus(); }
}
