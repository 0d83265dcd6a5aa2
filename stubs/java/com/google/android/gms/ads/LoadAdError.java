package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): no ad service is reachable here,
 * so it serves no ads.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
