/*
 * Checks the app's two notification paths from message to tap. The push tests feed data maps
 * straight into a service built by Robolectric and read back what the NotificationManager holds.
 * The worker test enqueues CategoryNotification on a WorkManager that runs work inline. A tap is
 * followed by building the notification's saved intent as an activity and reading which activity
 * it starts next. Posting can wait on an image download, so the tests wait for the notification id
 * to appear rather than reading it at once.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.nextStartedActivity;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Push messages through MyFirebaseMessagingService, and the CategoryNotification worker. */
@RunWith(RobolectricTestRunner.class)
public class PushAndCategoryNotificationTest {

    Application app;
    NotificationManager notifications;
    MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // startHost runs before the service is built, so the ContentServer and providers are ready
        // when onMessageReceived runs.
        AppTestSupport.startHost();
        // Notifications are permitted from the start, and the last test denies the permission to
        // check that nothing is posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        // Removes the inline WorkManager that useTestWorkManager installed, so it does not carry
        // over into the next test.
        WorkManagerImpl.setDelegate(null);
    }

    static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // The arguments are key and value pairs, so an odd count throws when the last key has no
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage.Builder("app@fcm.example").setData(data).build();
    }

    /** The one notification showing, or null. */
    StatusBarNotification posted() {
        StatusBarNotification[] active = notifications.getActiveNotifications();
        // Fails the test when more than one notification is showing, which is why the tests cancel
        // all notifications between messages.
        assertTrue(active.length <= 1);
        return active.length == 0 ? null : active[0];
    }

    static Intent tapIntent(Notification notification) {
        // This is the intent the PendingIntent would fire, so a test can start it itself.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static void launchMain(Intent intent) {
        // Resets appOpenedtime to 0 so that every launch of MainActivity starts from the same
        // stored value.
        prefs().edit().putInt("appOpenedtime", 0).apply();
        // Drops earlier intents, so that nextStartedActivity returns the one this launch starts.
        clearStartedActivities();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void pushMessageShowsItsPictureAndItsTapOpensTheLinkThroughTheSplash() {
        // The link arrives percent-encoded, and the id 77 becomes the notification's id.
        service.onMessageReceived(message("link", "deeplink.example%2Farticle%2F42", "title", "New article",
                "body", "Read it now", "id", "77", "image", "https://img.example/push/FF8800.png?v=2"));
        waitFor(() -> shadowOf(notifications).getNotification(77) != null, 10000);
        Notification shown = shadowOf(notifications).getNotification(77);
        assertEquals("BeautyTips", shown.getChannelId());
        assertEquals("New article", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("big picture", shown.extras.get(Notification.EXTRA_PICTURE));
        assertTrue(prefs().getString("notifyreceive", "").contains("New article"));

        Intent tap = tapIntent(shown);
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the decoded form of the link.
        assertEquals("deeplink.example/article/42", tap.getStringExtra("link"));
        clearStartedActivities();
        Robolectric.buildActivity(SplashScreen.class, tap).setup();
        // SplashScreen starts MainActivity after a delay, so the test waits up to 5 s for it.
        Intent main = nextStartedActivity(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        launchMain(main);
        Intent article = nextStartedActivity(2000);
        // An article link ends in SecondMainActivity with articlefragment set.
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getBooleanExtra("articlefragment", false));
    }

    @Test
    public void categoryNotificationOpensTheCategorysVideos() {
        AppTestSupport.useTestWorkManager();
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(CategoryNotification.class)
                .setInputData(new Data.Builder().putString("category", "Origami")
                        .putString("short_description", "Fold a crane today")
                        .putString("imgurl", "https://img.example/category/3366CC.png").build()).build());
        // The worker posts under id 169; the test waits for it because the image is loaded first.
        waitFor(() -> shadowOf(notifications).getNotification(169) != null, 10000);
        Notification shown = shadowOf(notifications).getNotification(169);
        assertEquals("16969", shown.getChannelId());
        assertEquals("Origami", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fold a crane today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("big picture", shown.extras.get(Notification.EXTRA_PICTURE));

        // This tap intent starts MainActivity directly, unlike the push message's tap, which goes
        // through SplashScreen.
        launchMain(tapIntent(shown));
        Intent videos = nextStartedActivity(3000);
        assertEquals(SecondMainActivity.class.getName(), videos.getComponent().getClassName());
        assertTrue(videos.getBooleanExtra("videofragment", false));
        // The code extra carries the category name taken from the worker's input.
        assertEquals("Origami", videos.getStringExtra("code"));
    }

    @Test
    public void theLinkPicksTheChannelAndABadIdIsReplacedByATimeId() {
        service.onMessageReceived(message("link", "deeplink.example/category/Knitting", "title", "Knit", "id", "12"));
        // A numeric id from the message is used as it is. A category link posts on the "Others"
        // channel, while the article links below use "BeautyTips".
        assertEquals(12, posted().getId());
        assertEquals("Others", posted().getNotification().getChannelId());
        notifications.cancelAll();

        // A non-numeric id, a negative id and a missing id must each be replaced by a generated id
        // within the asserted range.
        for (String id : new String[]{"abc", "-3", null}) {
            RemoteMessage m = id == null ? message("link", "deeplink.example/articles", "title", "A")
                    : message("link", "deeplink.example/articles", "title", "A", "id", id);
            service.onMessageReceived(m);
            int shownId = posted().getId();
            assertTrue(id + " gave " + shownId, shownId >= 1000000 && shownId <= 31235959);
            assertEquals("BeautyTips", posted().getNotification().getChannelId());
            notifications.cancelAll();
        }
    }

    @Test
    public void nothingIsPostedWithNotificationsOffOrDeniedOrWithoutALink() {
        // With notifications switched off, the payload is still saved to notifyreceive but nothing
        // is posted.
        prefs().edit().putBoolean("notification", false).apply();
        service.onMessageReceived(message("link", "deeplink.example/articles", "title", "Off"));
        assertEquals(null, posted());
        assertTrue("the payload is kept", prefs().getString("notifyreceive", "").contains("Off"));

        prefs().edit().putBoolean("notification", true).apply();
        // Even with notifications on, a message without a link posts nothing.
        service.onMessageReceived(message("title", "No link"));
        assertEquals(null, posted());

        // With the permission denied, a message with a link still posts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(message("link", "deeplink.example/articles", "title", "Denied"));
        assertEquals(null, posted());
    }
}
