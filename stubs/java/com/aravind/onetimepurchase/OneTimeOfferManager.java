package com.aravind.onetimepurchase;

import android.app.Activity;

/*
 * Stand-in for the one-time-offer purchase library (not the real library, which is not served):
 * shows the offer, and as no store is reachable here every purchase answers unpaid.
 */
public class OneTimeOfferManager {

    static String packageName;
    static PremiumOneTime.NotificationListener notificationListener;
    static OneTimeOffer.FinishListener finishListener;

    // Hands the listeners to the offer screen started next.
    public void init(String packageName, PremiumOneTime.NotificationListener notificationListener,
                     Activity activity, OneTimeOffer.FinishListener finishListener) {
        OneTimeOfferManager.packageName = packageName;
        OneTimeOfferManager.notificationListener = notificationListener;
        OneTimeOfferManager.finishListener = finishListener;
    }
}
