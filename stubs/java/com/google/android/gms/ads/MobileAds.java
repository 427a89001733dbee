// Stand-in for Google Mobile Ads (play-services-ads), which the registry does not serve: only the
// members the app calls. Ads are not rebuilt; initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The SDK also has an initialize that takes a completion listener; only this one-argument form
     * exists here.
     */
    public static void initialize(Context context) {
    }
}
