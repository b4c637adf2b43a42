/*
 * Turns an error code into display text: codes 1001 to 1004 look up fixed string resources by name
 * at runtime, and any other code uses the server's message or a generic string.
 */
package com.eltetec.offerwall.common.error;

import android.content.Context;
import android.text.TextUtils;

/**
 * Maps SDK error codes to host strings; other codes show the server's text, or a generic message.
 */
public class ErrorMessageResolver {

    private final Context context;

    public ErrorMessageResolver(Context context) {
        this.context = context;
    }

    public String getMessage(int code, String serverMsg) {
        switch (code) {
            case 1001:
                return string("eltetec_error_network");
            case 1002:
                return string("eltetec_error_user_info_fail");
            case 1003:
                return string("eltetec_abusing_user");
            case 1004:
                return string("eltetec_offerwall_mini_ad_not_found");
            default:
                // Example: code 1008 with "limit reached" returns that text; with null or "" it
                // returns the unknown-error string.
                return TextUtils.isEmpty(serverMsg) ? string("eltetec_error_unknown") : serverMsg;
        }
    }

    private String string(String name) {
        // getIdentifier returns 0 for a name that does not exist and getString(0) then throws, so
        // every name used here must exist in the host app's resources.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
