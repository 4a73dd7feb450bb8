// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from its callers. The ad service is not rebuilt:
// initialize completes and every ad load reports a failure, as with no ad network.
package com.google.android.gms.ads;

/** Callbacks of an ad load; each does nothing unless overridden. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdClicked() {
    }
}
