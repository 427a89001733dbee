// Stand-in for Google Mobile Ads' AdError (play-services-ads is not served).
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain, unlike the SDK's AdError.
 */
public class AdError {
}
