/* Stand-in for Google Mobile Ads (not served here): the real API names, only the members the app calls; it serves no content. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message, String domain) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
