/*
 * Builds an intent for MainActivity carrying the boolean extra "fromOneTimeNotifiacation" and
 * passes it to Notifier.post, which decides whether anything is shown.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.work_manager.Notifier;

import learn.japanese.language.speak.R;

/**
 * Fired daily by the alarm MainActivity sets after the one-time offer: posts the offer's
 * notification, whose tap opens MainActivity with the offer.
 */
public class sendNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent received) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fromOneTimeNotifiacation", true);
        // Reusing id 106 makes each broadcast replace the previous offer notification instead of
        // adding another.
        Notifier.post(context, 106, R.string.one_time_offer_title, R.string.one_time_offer_text, intent);
    }
}
