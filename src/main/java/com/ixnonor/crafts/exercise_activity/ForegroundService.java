/*
 * A started, unbound service that puts the app into the foreground for a running workout. Each
 * start builds a low-importance ongoing notification, creating its channel on Android 8 and later,
 * and calls startForeground. A new start with another exercise name replaces the same notification
 * because the ID is fixed.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import learn.japanese.language.speak.R;

/**
 * Keeps a workout in the foreground while an exercise plays: an ongoing notification naming the
 * exercise ("walkingName"); a tap brings the app's task back.
 */
public class ForegroundService extends Service {

    /**
     * The channel and notification IDs stay fixed so repeated starts update one channel and one
     * notification rather than adding more.
     */
    static final String CHANNEL_ID = "workout";
    static final int NOTIFICATION_ID = 21;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a notification with no content text.
        String walkingName = intent != null ? intent.getStringExtra("walkingName") : null;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; recreating one with an existing ID leaves it in
            // place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.workout_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; with no launch
        // intent the notification has no tap action.
        PendingIntent pendingIntent = launch == null ? null : PendingIntent.getActivity(this, NOTIFICATION_ID, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentTitle(getString(R.string.workout_in_progress))
                .setContentText(walkingName)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the foreground service type is passed explicitly and must match the
            // type declared for this service in the manifest.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // If the system kills the service it is not recreated; a new start is needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }
}
