/*
 * Receives one ApiRequester call's result: the response body, or an error code and text.
 */
package com.eltetec.offerwall.utils.loader;

public interface ResponseListener {
    void onResponse(String body);

    void onError(int code, String text);
}
