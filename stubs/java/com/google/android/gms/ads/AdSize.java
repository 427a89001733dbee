// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served): called members only.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * BANNER has no size here, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
}
