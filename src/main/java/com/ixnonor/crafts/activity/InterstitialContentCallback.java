/*
 * Bridges an interstitial's close or show failure to MainActivity's video list. MainActivity
 * creates it with the list's arguments, and either callback resets the shared ad state and then
 * opens the list.
 */
package com.ixnonor.crafts.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Opens the video list once the interstitial shown before it is closed or fails to show.
 */
public class InterstitialContentCallback extends FullScreenContentCallback {

    /**
     * The rest are passed unchanged to openVideoList.
     */
    MainActivity activity;
    String tag;
    String title;
    boolean value;
    boolean sliding;

    public InterstitialContentCallback(MainActivity activity, String tag, String title, boolean value, boolean sliding) {
        this.activity = activity;
        this.tag = tag;
        this.title = title;
        this.value = value;
        this.sliding = sliding;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        openList();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        openList();
    }

    /**
     * Dismissal and show failure both end here, so the list opens whether or not the ad appeared.
     * The ad reference, loaded flag and shown flag are updated before the list opens.
     */
    void openList() {
        MainActivity.setInterstitialAd(activity, null);
        MainActivity.setAdLoaded(false);
        MainActivity.setAdsShown(true);
        activity.openVideoList(tag, title, value, sliding);
    }
}
