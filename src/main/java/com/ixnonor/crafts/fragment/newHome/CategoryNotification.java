/*
 * Runs as a WorkManager worker and posts one notification about a category. doWork reads
 * "category", "short_description" and "imgurl" from its input data. Only if POST_NOTIFICATIONS is
 * granted does it call showCategoryNotification. The notification is posted only from Glide's
 * ready callback, so it appears only when an image URL is given and the bitmap loads. Tapping it
 * opens MainActivity with a "link" extra that ends in the category.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import learn.japanese.language.speak.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CategoryNotification extends Worker {

    public CategoryNotification(@NonNull Context context,@NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        Log.d("categoryNotification","in constructor");
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("categoryNotification","in do work");
        String category=getInputData().getString("category");
        String shortDescription=getInputData().getString("short_description");
        String imageUrl = getInputData().getString("imgurl");

        // Without the permission nothing is shown, yet the work still reports success, so
        // WorkManager does not retry it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            showCategoryNotification(getApplicationContext(),category,shortDescription, imageUrl);
        }
        // Returned before Glide has loaded anything; the notification, if any, is posted later
        // from Glide's callback.
        return Result.success();
    }

    private void showCategoryNotification(Context context,String category,String shortDescription, String imageUrl){
        try{
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = new Intent(context, MainActivity.class);
            // Plain concatenation, so a null category gives a link ending in "category/null".
            intent.putExtra("link","http://deeplink.example/category/"+category);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of the stack and
            // delivers the link through onNewIntent, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The fixed request code and FLAG_UPDATE_CURRENT mean every run shares one
            // PendingIntent, and the latest link replaces the earlier extras. Newer Android
            // versions require an explicit mutability flag such as FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O; the builder below must use the same id
                // "16969" or the notification is not shown on those versions.
                NotificationChannel chan = new NotificationChannel("16969", "Video Reminder",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(chan);
            }

            // The launcher drawable is decoded as the large icon, and the downloaded image is used
            // only as the expanded picture.
            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.ic_launcher1);

            // A null or empty URL skips Glide entirely, so no notification is posted at all.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                // A failed image load posts nothing; there is no fallback without
                                // the picture.
                                super.onLoadFailed(placeholder);
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                try {
                                    NotificationCompat.Builder builder =
                                            new NotificationCompat.Builder(context, "16969")
                                                    .setSmallIcon(R.drawable.video_player_ic)
                                                    .setContentTitle(category)
                                                    .setContentText(shortDescription)
                                                    .setLargeIcon(largeIcon)
                                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                                            .bigPicture(bitmap))
                                                    .setAutoCancel(true)
                                                    .setSound(uri)
                                                    .setContentIntent(pendingIntent)
                                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                    // The fixed id 169 makes each new category notification
                                    // replace the previous one instead of adding another.
                                    notificationManager.notify(169, builder.build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
            // Logged right after Glide starts its request, before the image arrives, because the
            // load completes asynchronously.
            Log.d("enterLastPage","notification endgame");
        }catch (Exception e){
            Log.d("enterLastPage","notification error: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
