// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from its callers. The ad service is not rebuilt:
// initialize completes and every ad load reports a failure, as with no ad network.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
