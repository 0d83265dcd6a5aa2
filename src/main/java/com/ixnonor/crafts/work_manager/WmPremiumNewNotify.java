/*
 * A Worker whose doWork posts a notification that opens MainActivity with the boolean extra
 * "fromEnterPremiumHome".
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
 * Background job that posts the new premium offer, ten in the morning after the first start.
 */
public class WmPremiumNewNotify extends Worker {

    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("fromEnterPremiumHome", true);
        Notifier.post(getApplicationContext(), 170, R.string.premium_notify_title, R.string.premium_notify_text, intent);
        // Success is returned even when Notifier posted nothing, so WorkManager never retries a
        // run.
        return Result.success();
    }
}
