// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): events
// of a shown interstitial; with the stand-in no interstitial loads, so none is ever called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
