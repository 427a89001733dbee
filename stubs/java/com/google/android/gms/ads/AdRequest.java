// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served): called members only.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Returns an empty request, and the builder offers none of the SDK's targeting setters.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
