/*
 * Holds a point unit and two totals; getCurrencyCode returns the unit given to setPointUnit, and
 * isExpanded is a fixed value.
 */
package com.eltetec.offerwall.model.info;

/**
 * The list's point unit and the user's totals from the offer list response.
 */
public class PointInfo {

    /**
     * Empty default, so getCurrencyCode returns "" rather than null until a unit is set.
     */
    private String pointUnit = "";
    private int totalPoint;
    private int ticketCount;

    public void setPointUnit(String pointUnit) {
        this.pointUnit = pointUnit;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getCurrencyCode() {
        return pointUnit;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    /** The list adapter's "expanded" flag; the list is never expanded. */
    public boolean isExpanded() {
        return false;
    }
}
