/*
 * Callback interface through which a mini offerwall reports success, or failure with an integer
 * code and a message text.
 */
package com.eltetec.offerwall;

/**
 * Result of MiniOfferwallView: onSuccess when three rows show, onError with 1001 to 1005 otherwise.
 */
public interface EltetecMiniOfferwallListener {
    void onSuccess();

    void onError(int code, String message);
}
