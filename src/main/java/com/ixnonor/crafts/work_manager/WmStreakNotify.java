/*
 * A Worker that posts the streak notification through Notifier and always reports success.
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
 * Background job that posts the daily streak reminder.
 */
public class WmStreakNotify extends Worker {

    public WmStreakNotify(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        // No extra is added, unlike the premium workers, so a tap opens MainActivity plainly.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Id 172 is shared with no other poster here, so a new run replaces only its own earlier
        // notification.
        Notifier.post(getApplicationContext(), 172, R.string.streak_notify_title, R.string.streak_notify_text, intent);
        return Result.success();
    }
}
