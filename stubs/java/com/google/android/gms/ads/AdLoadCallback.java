package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): no ad service is reachable here,
 * so it serves no ads.
 */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
