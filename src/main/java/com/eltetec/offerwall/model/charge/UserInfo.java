/*
 * Holds a user's name, point balance, point unit and two warning strings, all set in the
 * constructor.
 */
package com.eltetec.offerwall.model.charge;

public class UserInfo {

    private String userName;
    private int point;
    private String pointUnit;
    private String warning1;
    private String warning2;

    public UserInfo(String userName, int point, String pointUnit, String warning1, String warning2) {
        this.userName = userName;
        this.point = point;
        this.pointUnit = pointUnit;
        this.warning1 = warning1;
        this.warning2 = warning2;
    }

    public String getUserName() {
        return userName;
    }

    public int getPoint() {
        return point;
    }

    /**
     * The only mutator, so the balance can be updated in place while the other fields stay as
     * built.
     */
    public void setPoint(int point) {
        this.point = point;
    }

    public String getPointUnit() {
        return pointUnit;
    }

    public String getWarning1() {
        return warning1;
    }

    public String getWarning2() {
        return warning2;
    }
}
