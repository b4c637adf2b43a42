/*
 * Two no-argument, no-result callbacks, onPositive and onNegative, for an implementer to supply.
 */
package com.eltetec.offerwall.common.dialog.listener;

public interface ChargeCallback {
    void onPositive();

    void onNegative();
}
