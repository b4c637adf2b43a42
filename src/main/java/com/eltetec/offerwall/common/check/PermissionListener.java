/*
 * Outcome of a permission check: onSuccess when every permission is granted, onDenied otherwise.
 */
package com.eltetec.offerwall.common.check;

public interface PermissionListener {
    void onSuccess();

    void onDenied();
}
