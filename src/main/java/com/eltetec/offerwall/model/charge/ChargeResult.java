/*
 * Holds a barcode and a point value, both set once in the constructor with no setters.
 */
package com.eltetec.offerwall.model.charge;

public class ChargeResult {

    private String barcode;
    private int point;

    public ChargeResult(String barcode, int point) {
        this.barcode = barcode;
        this.point = point;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * The balance after the charge.
     */
    public int getPoint() {
        return point;
    }
}
