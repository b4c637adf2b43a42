/*
 * Plain holder of the offerwall's appearance settings: server text fields with empty-string
 * defaults, a colour string parsed on each request, a layout type and feature flags. Only the
 * title, footer text, URL, colour and view type have setters; the other flags keep their initial
 * values, with portrait, terms required and progress allowed true and the rest false.
 */
package com.eltetec.offerwall.model.info;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How the offerwall looks: the server's title, footer and colour, plus the host's layout and
 * feature flags. View type: 0 list, 1 card, 2 grid, 3 premium, 4 premium2.
 */
public class BannerInfo implements Serializable {

    /**
     * Fully opaque ARGB value returned whenever colorFlag cannot be parsed.
     */
    public static final int DEFAULT_THEME_COLOR = 0xFF3F51B5;

    private String pubTitle = "";
    private String bottomText = "";
    private String bottomUrl = "";
    /**
     * No default: stays null until set, which getThemeColor treats as unparsable.
     */
    private String colorFlag;
    private int viewType;
    private boolean portrait = true;
    private boolean tabs;
    private boolean scrollTop;
    private boolean termsRequired = true;
    private boolean headerOnly;
    private boolean premiumOnly;
    private boolean progressAllowed = true;
    private boolean ticketEnabled;
    private boolean installCheckDisabled;

    public void setPubTitle(String pubTitle) {
        this.pubTitle = pubTitle;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setBottomUrl(String bottomUrl) {
        this.bottomUrl = bottomUrl;
    }

    public void setColorFlag(String colorFlag) {
        this.colorFlag = colorFlag;
    }

    /**
     * Any int is stored; nothing checks it against the known types.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public String getTitle() {
        return pubTitle;
    }

    public String getFooterTitle() {
        return bottomText;
    }

    public String getHomepageUrl() {
        return bottomUrl;
    }

    /** color_flag as "#RRGGBB" (or "#AARRGGBB"); anything else gives the default colour. */
    public int getThemeColor() {
        try {
            // parseColor throws IllegalArgumentException for unknown text and NullPointerException
            // for null, both RuntimeExceptions, so both fall back. Example: "#FF0000" gives opaque
            // red, "red" also parses as a named colour, "abc" gives the default.
            return Color.parseColor(colorFlag);
        } catch (RuntimeException e) {
            return DEFAULT_THEME_COLOR;
        }
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean hasTabs() {
        return tabs;
    }

    public boolean hasScrollTop() {
        return scrollTop;
    }

    public boolean isTermsRequired() {
        return termsRequired;
    }

    public boolean isHeaderOnly() {
        return headerOnly;
    }

    public boolean isPremiumOnly() {
        return premiumOnly;
    }

    public boolean isProgressAllowed() {
        return progressAllowed;
    }

    public boolean isTicketEnabled() {
        return ticketEnabled;
    }

    public boolean isInstallCheckDisabled() {
        return installCheckDisabled;
    }

    @Override
    public String toString() {
        // Shows only view type, title, colour, portrait and tabs; footer fields and the other
        // flags are left out.
        return "BannerInfo{viewType=" + viewType + ", title=" + pubTitle + ", color=" + colorFlag
                + ", portrait=" + portrait + ", tabs=" + tabs + "}";
    }
}
