/* Stand-in for Google Mobile Ads (not served here): the real API names, only the members the app calls; it serves no content. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
