/*
 * Outcome of UserInfoLoader: onSuccess once a token has been set on the shared config, onFail when
 * there is no usable user.
 */
package com.eltetec.offerwall.common.user;

public interface UserInfoCallback {
    void onSuccess();

    void onFail();
}
