// Stand-in for the Tnk Factory ad SDK session (not served here): keeps the user name, opens no ad list.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public final class TnkSession {
    public static String userName;

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static void showAdList(Activity activity) {
    }
}
