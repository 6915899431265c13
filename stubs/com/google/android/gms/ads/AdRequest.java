/*
 * Stand-in for Google's mobile ads AdRequest (not the real SDK): no ad network is reached here.
 * Only the members that the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code that a load reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
