/*
 * Turns push messages into system notifications. onMessageReceived saves the raw data payload to
 * the package-named preferences. It calls showNotification only for messages that carry a "link"
 * key, and only while the "notification" preference is on and POST_NOTIFICATIONS is granted.
 * showNotification reads title, body, link, id, displaytitle and image, picks a channel from the
 * link, and builds a PendingIntent that opens SplashScreen with the link and id. Without a usable
 * image it posts a plain notification at once; otherwise Glide loads the image and a callback
 * posts a big-picture notification, falling back to the plain form on failure. Exceptions are
 * logged and swallowed at each step, and a notificationShown analytics event ends the method.
 */
package com.ixnonor.crafts;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import learn.japanese.language.speak.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Written by the Glide callback with the most recently loaded bitmap; the field lives on the
     * service instance, not per message.
     */
    Bitmap largeImage = null;

    public MyFirebaseMessagingService() {
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The outer catch keeps any failure in handling from escaping the callback.
        try {
            // Handle data payload of FCM messages.
            Map<String, String> data = remoteMessage.getData();

            // Starts true, so a failed preference read leaves notifications enabled.
            boolean shownotify = true;

            try {
                shownotify = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("notification", true) ;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                // Each message overwrites notifyreceive with the payload map's text form, so only
                // the latest payload is kept.
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply() ;

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // Messages without a link key are saved above but never displayed.
            if(data.containsKey("link") && shownotify) {

                // Without the runtime notification permission nothing is shown and no error is
                // raised.
                if (ContextCompat.checkSelfPermission(MyFirebaseMessagingService.this, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    boolean shouldDisplayNotification = this.getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("notification", true);

                    if(shouldDisplayNotification){
                        showNotification(remoteMessage);
                    }

                }

            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token received");

            sendTokenToServer(token);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendTokenToServer(String token) {
    }

    private void showNotification(RemoteMessage remoteMessage) {
        try {
            int id = 0;
            String bodytext = "";
            String title = "";
            String link = "";
            String image = "";
            boolean displaytitle = false;
            Map<String, String> data = remoteMessage.getData();

            try{
                Log.e("datanotify", data+" ");
            }catch (Exception e) {
                e.printStackTrace();
            }
            // A notification payload supplies only the title and forces an empty body. Otherwise
            // title and body come from the data map; a missing key throws on toString, the
            // exception is caught, and the empty default stays.
            if(remoteMessage.getNotification() != null){
                title = remoteMessage.getNotification().getTitle();
                bodytext = "";
            }
            else{
                try{
                    title = data.get("title").toString();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    bodytext = data.get("body").toString();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // A missing link likewise stays empty. The value is URL-decoded, so "a%2Fb+c" becomes
            // "a/b c".
            try{
                link = data.get("link").toString();
                link = URLDecoder.decode(link);
            }catch (Exception e) {
                e.printStackTrace();
            }

            try{
                // A non-numeric id throws in parseInt and is caught, which leaves 0.
                if (data.containsKey("id")) {
                    id = Integer.parseInt(data.get("id").toString());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            try{
                // Zero or negative ids, including the default for a missing id, are replaced by a
                // time-based id.
                if (id <= 0) {
                    id = this.generateNotificationId();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            try{
                displaytitle = false;
                // Only the exact string "1" turns the title on; values such as "true" or "01"
                // leave it off.
                if(data.get("displaytitle") != null) {
                    if(data.get("displaytitle").toString().equals("1"))
                        displaytitle = true;
                    else
                        displaytitle = false;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            String CHANNEL_ID = "Others";
            try{
                // Links containing "article" anywhere go to the BeautyTips channel; all others,
                // including an empty link, use Others.
                if(link.contains("article")) {
                    CHANNEL_ID = "BeautyTips";
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = null;
            RemoteViews notificationLayoutExpanded = null;
            RemoteViews[] notificationLayoutCollapsed = null;
            NotificationCompat.Builder[] notificationBuilders = null;
            PendingIntent pendingIntent = null;
            Uri defaultSoundUri = null;

            // SplashScreen receives the link and the notification id as extras. NEW_TASK is
            // required because the activity is launched from outside any existing activity.
            intent = new Intent(this, SplashScreen.class);
            intent.putExtra("link", link);
            intent.putExtra("notifyID", id);
            // CLEAR_TOP removes any activities above an existing SplashScreen in the task, so that
            // SplashScreen is brought forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the current time masked to its low 28 bits, which keeps it
            // non-negative and normally distinct per notification. Extras are not part of
            // PendingIntent matching, so a repeated request code with FLAG_UPDATE_CURRENT would
            // rewrite the extras of an earlier notification's intent.
            pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // On platforms with notification channels, the channel's sound applies instead of the
            // sound set on the builder.
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // A one-element array lets the anonymous Glide target assign the builder, because
            // captured locals must be effectively final.
            notificationBuilders = new NotificationCompat.Builder[1];

            notificationLayoutExpanded =
                    new RemoteViews(getPackageName(), R.layout.notification_large);

            // displaytitle only affects this expanded layout, where the message view is made
            // visible with the title.
            if(displaytitle) {
                notificationLayoutExpanded.setTextViewText(R.id.notification_message, title);
                notificationLayoutExpanded.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            notificationLayoutCollapsed = new RemoteViews[]{
                    new RemoteViews(getPackageName(), R.layout.notification_small_new)};
            notificationLayoutCollapsed[0].setTextViewText(R.id.content_title, title);
            // An empty body leaves the collapsed layout's text view at its layout default.
            if(!bodytext.equals(""))
                notificationLayoutCollapsed[0].setTextViewText(R.id.content_text, bodytext);

            try {
                // With no image key, the plain notification is posted immediately, using the
                // launcher image as the large icon.
                if (data.get("image") == null)
                {
                    Log.d("datanotify", "5");
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    notificationBuilders[0] = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(bodytext)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification notification = notificationBuilders[0].build();
                    // Posting under an id that is already showing replaces that notification.
                    manager.notify(id, notification);
                } else {
                    image = data.get("image").toString();
                    String strNew = "";
                    // Strip the query part of the image URL
                    if (image.contains("?")) {
                        String[] partsSec = image.split("\\?");

                        if (partsSec.length > 0) {
                            strNew = partsSec[0];
                            if (strNew != null) image = strNew;
                        }
                    }


                    Log.e("datanotify", image+" ");
                    if (image == null || image.equals("")) {


                        Log.d("datanotify", "4");
                        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                        notificationBuilders[0] = new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setContentText(bodytext)
                                .setLargeIcon(largeIcon)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        Notification notification = notificationBuilders[0].build();
                        manager.notify(id, notification);
                    } else {

                        // Final copies let the anonymous callback read these values after this
                        // method has returned.
                        final int notifyID = id;
                        final String MY_CHANNEL_ID = CHANNEL_ID;
                        final Uri defaultSound = defaultSoundUri;
                        final PendingIntent contentIntent = pendingIntent;
                        final RemoteViews notificationExpanded = notificationLayoutExpanded;
                        final RemoteViews[] notificationCollapsed = notificationLayoutCollapsed;
                        String titleold = title;
                        String bodyold = bodytext;

                        final NotificationCompat.Builder[] builders = notificationBuilders;

                        // Glide loads the bitmap asynchronously, so this method carries on and the
                        // notification is posted later from one of the callbacks below.
                        Glide.with(this.getApplicationContext())
                                .asBitmap()
                                .load(image)
                                .into(new CustomTarget<android.graphics.Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        NotificationManager manager;
                                        Notification notification;
                                        try {
                                            Log.e("datanotify", "onResourceReady ");
                                            largeImage = resource;
                                            try {
                                                Log.e("datanotify", "after loading ");
                                                if(largeImage != null) {
                                                    notificationExpanded.setImageViewBitmap(R.id.notification_img, largeImage);
                                                }
                                                else
                                                    notificationExpanded.setViewVisibility(R.id.notification_img, View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                Bitmap bitmap = largeImage;
                                                bitmap.copy(bitmap.getConfig(), true);

                                                if(largeImage != null) {
                                                    notificationCollapsed[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                    notificationCollapsed[0].setTextViewText(R.id.content_title, titleold);
                                                    if (!bodyold.equals("")) {
                                                        notificationCollapsed[0].setTextViewText(R.id.content_text, bodyold);
                                                        notificationCollapsed[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                    }
                                                }
                                                else
                                                {
                                                    Log.d("datanotify", "getCircleBitmap is null");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            // A null bitmap falls back to the plain notification
                                            // under the same id and channel.
                                            if(largeImage==null)
                                            {
                                                Log.d("datanotify", "3");
                                                Bitmap largeIcon = BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), R.drawable.ic_launcher1);

                                                builders[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, MY_CHANNEL_ID)
                                                        .setSmallIcon(R.drawable.notifications_icon)
                                                        .setContentTitle(titleold)
                                                        .setContentText(bodyold)
                                                        .setLargeIcon(largeIcon)
                                                        .setAutoCancel(true)
                                                        .setSound(defaultSound)
                                                        .setContentIntent(contentIntent);

                                                manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                notification = builders[0].build();
                                                manager.notify(notifyID, notification);
                                            }
                                            else
                                            {
                                                // The loaded bitmap is shown through BigPictureStyle
                                                // while the launcher image stays as the large icon;
                                                // any exception here triggers the retry in the
                                                // catch.
                                                try {
                                                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                                                    builders[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, MY_CHANNEL_ID)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(titleold)
                                                            .setContentText(bodyold)
                                                            .setLargeIcon(largeIcon)
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(resource))
                                                            .setAutoCancel(true)
                                                            .setSound(defaultSound)
                                                            .setContentIntent(contentIntent);
                                                    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    manager.notify(notifyID, builders[0].build());
                                                } catch (Exception e) {
                                                    Log.d("datanotify","2: "+e.getMessage());
                                                    // Retry without the large icon
                                                    builders[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, MY_CHANNEL_ID)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(titleold)
                                                            .setContentText(bodyold)
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(resource))
                                                            .setAutoCancel(true)
                                                            .setSound(defaultSound)
                                                            .setContentIntent(contentIntent);

                                                    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    notification = builders[0].build();
                                                    manager.notify(notifyID, notification);
                                                }
                                            }
                                        } catch (Exception ff) {
                                            ff.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {

                                    }

                                    @Override
                                    public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                                        try {
                                            Log.d("datanotify","on load failed normal notifiation");
                                            Bitmap largeIcon = BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), R.drawable.ic_launcher1);

                                            builders[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, MY_CHANNEL_ID)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(titleold)
                                                    .setContentText(bodyold)
                                                    .setLargeIcon(largeIcon)
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSound)
                                                    .setContentIntent(contentIntent);

                                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            Notification notification = builders[0].build();
                                            manager.notify(notifyID, notification);

                                        } catch (Exception ff) {
                                            ff.printStackTrace();
                                        }

                                    }
                                });
                    }
                }

            } catch (Exception ex) {
                try {
                    Log.d("datanotify","6");
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                    notificationBuilders[0] = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(bodytext)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification notification = notificationBuilders[0].build();
                    manager.notify(id, notification);

                }catch (Exception e) {
                    e.printStackTrace();
                }

                ex.printStackTrace();
            }

            // Logged once per showNotification call, with the saved languageset value or "en".
            // When an image is still loading, this runs before the notification is actually
            // posted.
            try{
                Bundle params = new Bundle();
                params.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("notificationShown", params);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Formats the current time as ddHHmmss and parses it; for example, the 5th at 14:03:09 gives
     * "05140309", which is 5140309. The largest value, 31235959, fits in an int, and day numbers
     * start at 1, so the result is positive. Ids repeat each month and within the same second, and
     * an equal id makes notify replace the earlier notification. Returns 0 only if formatting or
     * parsing throws.
     */
    public int generateNotificationId() {
        int id = 0;
        try {
            Date now = new Date();
            id = Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).format(now));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

}
