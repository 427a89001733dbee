// Stand-in for the UMP consent SDK's FormError: only the members the app calls, and the
// constructor the stand-in itself uses.
package com.google.android.ump;

public final class FormError {
    /**
     * No getter returns this here, unlike UMP's getErrorCode().
     */
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
