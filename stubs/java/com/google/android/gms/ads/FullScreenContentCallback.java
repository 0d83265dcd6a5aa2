package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): no ad service is reachable here,
 * so it serves no ads.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
