// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served).
package com.google.android.gms.ads;

/**
 * Has no response info, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
}
