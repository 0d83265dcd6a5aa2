package com.aravind.onetimepurchase;

import android.content.Context;

/*
 * Stand-in for the one-time-offer purchase library (not the real library, which is not served):
 * shows the offer, and as no store is reachable here every purchase answers unpaid.
 */
public class OneTimeOffer {
    public interface FinishListener {
        void onFinish(Context context);
    }
}
