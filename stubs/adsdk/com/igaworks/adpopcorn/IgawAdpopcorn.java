// Stand-in for the IGAWorks Adpopcorn SDK entry point (not served here): keeps what it is handed.
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public final class IgawAdpopcorn {
    public static String userId;
    public static IAdPOPcornEventListener eventListener;

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
        eventListener = listener;
    }
}
