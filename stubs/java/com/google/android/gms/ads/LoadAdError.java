// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from its callers. The ad service is not rebuilt:
// initialize completes and every ad load reports a failure, as with no ad network.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    /**
     * Gives only the message here. The SDK's toString gives a JSON string of the error's fields.
     */
    @Override
    public String toString() {
        return message;
    }
}
