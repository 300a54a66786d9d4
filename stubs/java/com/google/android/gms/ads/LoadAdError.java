// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): the stand-in never
// fills a request, so every load ends with this "no fill" error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    private LoadAdError(String message) {
        super(message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError("No ad to show (ads stand-in).");
    }
}
