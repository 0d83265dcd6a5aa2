/*
 * A Worker posting the same premium notification and extra as WmPremiumNewNotify, differing only
 * in its notification id.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import learn.japanese.language.speak.R;

/**
 * Background job that posts the premium offer, every three days in the evening.
 */
public class WmPremiumlNotify extends Worker {

    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("fromEnterPremiumHome", true);
        // Id 171 keeps it apart from WmPremiumNewNotify's 170, so each replaces only its own
        // earlier notification and PendingIntent.
        Notifier.post(getApplicationContext(), 171, R.string.premium_notify_title, R.string.premium_notify_text, intent);
        return Result.success();
    }
}
