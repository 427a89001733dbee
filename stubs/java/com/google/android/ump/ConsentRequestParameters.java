// Stand-in for the UMP consent SDK's ConsentRequestParameters: only the members the app calls.
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        /**
         * The tag is ignored here, unlike UMP, which keeps it on the built parameters.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
