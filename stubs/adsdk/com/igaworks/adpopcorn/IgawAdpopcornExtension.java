// Stand-in for the IGAWorks Adpopcorn SDK extension (not served here): opens no offerwall.
package com.igaworks.adpopcorn;

import android.content.Context;

public final class IgawAdpopcornExtension {
    public static void openLegacyOfferWall(Context context) {
    }
}
