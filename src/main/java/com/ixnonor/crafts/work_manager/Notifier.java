/*
 * A static helper used by every notification poster. post checks that notifications are enabled,
 * makes sure the channel exists, wraps the caller's intent in a PendingIntent keyed by the id and
 * posts under that same id.
 */
package com.ixnonor.crafts.work_manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import learn.japanese.language.speak.R;

/**
 * Posts the app's reminder notifications on the "Others" channel; a tap starts the given intent.
 * Nothing is posted where the user has turned notifications off.
 */
public final class Notifier {

    private Notifier() {
    }

    public static void post(Context context, int id, int title, int text, Intent intent) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists changes nothing, so this can run on every
            // post.
            manager.createNotificationChannel(new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setFlags overwrites the caller's flags; an instance of the target activity already on
        // top gets the intent through onNewIntent instead of a new copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the id as request code keeps each notification's PendingIntent apart, and
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, "Others")
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
