/*
 * Runs MainActivity's startup jobs end to end under Robolectric. Each test prepares shared
 * preferences, intent extras or intent data, launches the activity the way the program does, and
 * idles the main looper. It then inspects started intents, dialogs, toasts, notifications, alarms
 * or WorkManager queues. Static flags on MainActivity and ApiClient are reset before every test,
 * and the WorkManager delegate and default locale after, because they outlive one activity. The
 * helpers build activities, purchases, billing results and past timestamps for the cases below.
 */
package com.ixnonor.crafts.activity;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.nextStartedActivity;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.fragment.ArticlesTest;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import id.ApiClient;
import learn.japanese.language.speak.R;

/** MainActivity's jobs, each through MainActivity as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    /**
     * The application context, refreshed for each test. It is used to read strings, build intents
     * and reach system services and their shadows.
     */
    Application app;

    /**
     * The flags reset here are static. Without the reset, values left by one test would change
     * which intro, ads and premium paths the next test's launch takes.
     */
    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
        MainActivity.showIntro = true;
        MainActivity.setAdsShown(false);
        MainActivity.setAdLoaded(false);
        ApiClient.isPremium = false;
    }

    @After
    public void tearDown() {
        // Clears the test WorkManager installed by useTestWorkManager so later tests get the
        // default instance. Resetting the default locale keeps daysAgo's date formatting the same
        // in every test.
        WorkManagerImpl.setDelegate(null);
        Locale.setDefault(Locale.US);
    }

    /**
     * setup() creates, starts and resumes the activity. The 50 ms of main-looper time lets posted
     * startup work run, such as dialogs, navigation and started intents, before the caller
     * inspects it.
     */
    static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return main;
    }

    static MainActivity launch() {
        return launch(new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class));
    }

    /** The bottom bar is chosen at random for users who have not paid; start until it is barId. */
    static MainActivity launchWithBar(int barId) {
        // Up to 40 launches are tried. Each rejected activity is destroyed before the next is
        // built, so only the returned one stays alive. If no launch picks barId, the
        // AssertionError ends the test.
        for (int i = 0; i < 40; i++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            if (controller.get().bottomNav.getId() == barId) {
                return controller.get();
            }
            controller.destroy();
        }
        throw new AssertionError("bar never chosen");
    }

    /**
     * Builds a Purchase from JSON with purchaseTime set to now and a fixed order id and token. The
     * state argument goes into purchaseState. The tests below pass 0 for a completed purchase and
     * 4 to reach the pending-purchase dialog.
     */
    public static Purchase purchase(String productId, int state) throws Exception {
        return new Purchase("{\"orderId\":\"o1\",\"packageName\":\"com.ixnonor.crafts\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"t1\",\"acknowledged\":true}", "sig");
    }

    /**
     * Response code 0 is the billing library's OK code, so onPurchasesUpdated handles the purchase
     * list as a successful update.
     */
    public static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    /**
     * Formats a moment days × one day's milliseconds before now, in the pattern written into
     * fullAppConsumablePurchaseDate below. For example, 3 gives a time 259,200,000 ms ago. The
     * cast to long happens after multiplying, so fractional days keep their precision.
     */
    static String daysAgo(double days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - (long) (days * TimeUnit.DAYS.toMillis(1))));
    }

    @Test
    public void everyTabOfEitherBarOpensItsDestination() {
        // The bar's items are decided at startup, so these preferences must be stored before
        // either bar is launched. Each bar is then expected to hold exactly 5 items.
        prefs().edit().putString("courseLangs", "en").putBoolean("showNewAndHot", true)
                .putString("groupingDatas", "{\"home\":{\"groups\":[{\"id\":1}]}}").apply();
        for (int bar : new int[]{R.id.nav_view_keto, R.id.nav_view_premium}) {
            MainActivity main = launchWithBar(bar);
            assertEquals(5, main.bottomNav.getMenu().size());
            for (int i = 0; i < main.bottomNav.getMenu().size(); i++) {
                MenuItem item = main.bottomNav.getMenu().getItem(i);
                // Cleared before every tap, so that the tab which starts OnBoardingMainActivity
                // instead of navigating is judged only by the intent that tap started.
                clearStartedActivities();
                main.bottomNav.setSelectedItemId(item.getItemId());
                // Idling lets the navigation triggered by the selection finish before the current
                // destination is read.
                shadowOf(Looper.getMainLooper()).idle();
                if (item.getItemId() == R.id.onBoardingMainActivity) {
                    assertEquals(OnBoardingMainActivity.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
                } else {
                    // Every other tab must make the nav controller's current destination equal the
                    // menu item's own id. The item title serves as the failure message.
                    assertEquals(item.getTitle().toString(), item.getItemId(), main.navController.getCurrentDestination().getId());
                }
            }
        }
    }

    @Test
    public void backGoesHomeThenAsksBeforeExit() {
        MainActivity main = launchWithBar(R.id.nav_view_keto);
        // Back from a non-home tab must return to newTrackHomeFragment. A second back, now at
        // home, must show the exit confirmation instead of leaving.
        main.bottomNav.setSelectedItemId(R.id.searchFragment2);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());

        main.onBackPressed();
        // 10 ms of looper time lets the exit dialog be shown. The negative button only dismisses
        // it and leaves the activity running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(main.isFinishing());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The next back must build a new dialog rather than reshow the dismissed one. Only its
        // positive button finishes the activity.
        assertNotSame(exit, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchLinksOpenTheScreensTheyName() {
        // Each row holds a link extra, the activity class it must start, and a boolean extra that
        // must be true on that intent. A null third entry means only the class is checked. Both
        // openurl forms take the page URL as the rest of the path.
        String[][] routes = {
                {"deeplink.example/video/vid001/Origami for beginners/Crafty Hands", SecondMainActivity.class.getName(), "playerfragment"},
                {"deeplink.example/category/Knitting/Knitting", SecondMainActivity.class.getName(), "videofragment"},
                {"deeplink.example/tags/paper", SecondMainActivity.class.getName(), "videofragment"},
                {"deeplink.example/article/42", SecondMainActivity.class.getName(), "articlefragment"},
                {"deeplink.example/hotAndNew", CommunityActivity.class.getName(), null},
                {"deeplink.example/openurl/https://app.example/x.html", SecondMainActivity.class.getName(), null},
                {"http://recipes.example/openurl2/https://app.example/y.html", SecondMainActivity.class.getName(), null},
        };
        for (String[] route : routes) {
            clearStartedActivities();
            // appOpenedtime is reset to 0 before each launch. Startup uses this count to open the
            // premium screen, as premiumScreenOpensOnEvenOpensAndWhenAskedFor shows, and the reset
            // keeps that start from being read in place of the link's.
            prefs().edit().putInt("appOpenedtime", 0).apply();
            launch(new Intent(app, MainActivity.class).putExtra("link", route[0]));
            // The extra 20 ms gives link handling, which runs after launch's own idle, time to
            // start its activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = nextStartedActivity(1000);
            assertEquals(route[0], route[1], started.getComponent().getClassName());
            if (route[2] != null) {
                assertTrue(route[0], started.getBooleanExtra(route[2], false));
            }
        }
        clearStartedActivities();
        prefs().edit().putInt("appOpenedtime", 0).apply();
        launch(new Intent(app, MainActivity.class).putExtra("link", routes[0][0]));
        Intent video = nextStartedActivity(1000);
        // The path segments after "video" become extras: vid001 goes to code, "Origami for
        // beginners" to title, and "Crafty Hands" to channel.
        assertEquals("vid001", video.getStringExtra("code"));
        assertEquals("Origami for beginners", video.getStringExtra("title"));
        assertEquals("Crafty Hands", video.getStringExtra("channel"));
        clearStartedActivities();
        launch(new Intent(app, MainActivity.class).putExtra("link", routes[1][0]));
        // For a category link, the second name segment must arrive as the name extra.
        assertEquals("Knitting", nextStartedActivity(1000).getStringExtra("name"));

        // The PageArticle link navigates inside MainActivity to articleRead rather than starting
        // another activity, so it is checked through the nav controller.
        MainActivity articles = launch(new Intent(app, MainActivity.class).putExtra("link", "deeplink.example/PageArticle"));
        assertEquals(R.id.articleRead, articles.navController.getCurrentDestination().getId());

        clearStartedActivities();
        prefs().edit().putInt("appOpenedtime", 0).apply();
        // Links may also arrive as intent data with a full URL. privacyPage must start
        // PrivacyAndTerms, and promoOneTime must start an intent carrying fromPromoOneTime.
        launch(new Intent(app, MainActivity.class).setData(Uri.parse("https://deeplink.example/privacyPage")));
        assertEquals(PrivacyAndTerms.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
        clearStartedActivities();
        launch(new Intent(app, MainActivity.class).setData(Uri.parse("https://deeplink.example/promoOneTime")));
        assertTrue(nextStartedActivity(1000).getBooleanExtra("fromPromoOneTime", false));
    }

    @Test
    public void splashPromoShowsTheServedMessagesUntilEachIsTaken() {
        MainActivity main = launchWithBar(R.id.nav_view_premium);
        main.bottomNav.setSelectedItemId(R.id.newHome);
        shadowOf(Looper.getMainLooper()).idle();

        // SplashTask runs three times on the same activity. Each run must show the next served
        // message in a new dialog once the previous one's button has been clicked. The first
        // message also stores showAds false and showAssistant and showNewAndHot true.
        main.new SplashTask().execute();
        waitFor(() -> main.splashDialog != null && main.splashDialog.isShowing(), 10000);
        Dialog promo = main.splashDialog;
        assertEquals("Welcome to Crafts! New step-by-step projects every week.", ((TextView) promo.findViewById(R.id.textFlash)).getText().toString());
        assertEquals("Start crafting", ((TextView) promo.findViewById(R.id.buttonText)).getText().toString());
        assertFalse(prefs().getBoolean("showAds", true));
        assertTrue(prefs().getBoolean("showAssistant", false));
        assertTrue(prefs().getBoolean("showNewAndHot", false));
        promo.findViewById(R.id.flashButton).performClick();
        assertFalse(promo.isShowing());

        main.new SplashTask().execute();
        // Requiring a dialog other than promo keeps the wait from passing on the old reference
        // before the task replaces it.
        waitFor(() -> main.splashDialog != promo && main.splashDialog != null && main.splashDialog.isShowing(), 10000);
        assertEquals("Read the guide", ((TextView) main.splashDialog.findViewById(R.id.buttonText)).getText().toString());
        clearStartedActivities();
        main.splashDialog.findViewById(R.id.flashButton).performClick();
        // The second message's button starts two activities, in this order: an ACTION_VIEW intent
        // first, then SecondMainActivity with the page URL in its "args" bundle.
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity(1000).getAction());
        Intent page = nextStartedActivity(1000);
        assertEquals(SecondMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/page.html", page.getBundleExtra("args").getString("url"));

        Dialog second = main.splashDialog;
        main.new SplashTask().execute();
        waitFor(() -> main.splashDialog != second && main.splashDialog != null && main.splashDialog.isShowing(), 10000);
        clearStartedActivities();
        main.splashDialog.findViewById(R.id.flashButton).performClick();
        // The third message's button leads to OnBoardingMainActivity.
        assertEquals(OnBoardingMainActivity.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
    }

    @Test
    public void purchasesShowTheirDialogsAndUnlock() throws Exception {
        MainActivity main = launch();
        assertFalse(prefs().getBoolean("premiumapp", false));

        // Each update carries one purchase, and its product id picks the dialog: premium_lifetime
        // shows welcome_premium and stores premiumapp, and article_unlock shows congrats.
        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("premium_lifetime", 0)));
        assertEquals(app.getString(R.string.welcome_premium), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(prefs().getBoolean("premiumapp", false));

        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("article_unlock", 0)));
        assertEquals(app.getString(R.string.congrats), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("unlockappfull_7_iap_ios4", 0)));
        // The seven-day product's dialog starts nothing by itself. Clearing after the update and
        // before the click means the intent read belongs to the positive button.
        clearStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OnBoardingMainActivity.class.getName(), nextStartedActivity(1000).getComponent().getClassName());

        // A purchaseState of 4 gives the pending title instead of unlocking.
        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("premium_lifetime", 4)));
        assertEquals("Sorry, Your purchase is still pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void purchasesUnlockWhatTheyAnnounce() throws Exception {
        // A cached article list, today's seed and a click count are stored before launch, so
        // ArticlesTest.firstFree has article state to read. After article_unlock, it must report
        // the first article free.
        prefs().edit().putString("jsonval", "[{\"id\":7,\"Title\":\"Cached one\"}]").putString("articleDataSeed", ArticlesTest.today())
                .putInt("articleClickNumber", 2).apply();
        MainActivity main = launch();
        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("article_unlock", 0)));
        assertTrue("the articles are free after their purchase", ArticlesTest.firstFree());

        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("premium_lifetime", 0)));
        // SettingsActivity is built after the premium purchase, so it reads the new state:
        // RemoveAds is disabled and its text shows premium_user.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse("no ads to remove", settings.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(app.getString(R.string.premium_user), ((TextView) settings.findViewById(R.id.RemoveAdsText)).getText().toString());
    }

    @Test
    public void notificationPermissionIsAskedOnceUntilNotificationsAreTurnedBackOn() {
        MainActivity main = launch();
        // The first launch requests POST_NOTIFICATIONS and records NotifyPermissionAsked. Every
        // launch builds a new activity, so a null last request means that launch asked nothing.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(prefs().getBoolean("NotifyPermissionAsked", false));
        assertNull("asked once", shadowOf(launch()).getLastRequestedPermission());

        // Clicking autoMay in settings stores notification true, which makes the next launch ask
        // again. Once the permission is granted, nothing is asked even with the asked flag
        // cleared.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.autoMay).performClick();
        assertTrue(prefs().getBoolean("notification", false));
        assertNotNull("asked again", shadowOf(launch()).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putBoolean("NotifyPermissionAsked", false).apply();
        assertNull("granted: nothing to ask", shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void sevenDayOfferGoesToPlayBillingWhichIsNotHere() {
        MainActivity main = launch();
        assertFalse(ApiClient.isPremium);
        // A price is set before the dialog is built. Play Billing is not connected under
        // Robolectric, so clicking the card shows "Try again later" and dismisses the offer.
        ApiClient.premiumPrice = "$4.99";
        main.showPremiumDialog();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.premiumcardview).performClick();
        assertEquals("Try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(offer.isShowing());
    }

    @Test
    public void sevenDayPurchaseKeepsPremiumForAWeek() {
        // With a purchase date 3 days old, startup keeps both ConsumablePremiumFullApp and
        // premiumapp true. With a date 8 days old, it clears both.
        prefs().edit().putString("fullAppConsumablePurchaseDate", daysAgo(3)).apply();
        launch();
        assertTrue(prefs().getBoolean("ConsumablePremiumFullApp", false));
        assertTrue(prefs().getBoolean("premiumapp", false));

        prefs().edit().putString("fullAppConsumablePurchaseDate", daysAgo(8)).apply();
        launch();
        assertFalse(prefs().getBoolean("ConsumablePremiumFullApp", true));
        assertFalse(prefs().getBoolean("premiumapp", true));
    }

    /**
     * Records the callback and a shown flag instead of displaying anything, so the test decides
     * when the ad is dismissed.
     */
    static class ShownAd extends InterstitialAd {
        FullScreenContentCallback callback;
        boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown = true;
        }
    }

    @Test
    public void categoryListOpensAfterTheInterstitialOrAtOnce() {
        MainActivity main = launch();
        clearStartedActivities();
        // With no interstitial installed, the call starts SecondMainActivity at once, with
        // videofragment true and the code and name arguments as extras.
        main.showInterstitialThen("Origami", "Origami", false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent list = nextStartedActivity(1000);
        assertEquals(SecondMainActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("videofragment", false));
        assertEquals("Origami", list.getStringExtra("code"));
        assertEquals("Origami", list.getStringExtra("name"));

        // With showAds true and a recording ad installed, the call shows the ad and starts
        // nothing. The list opens, with the new code, only after the dismissal callback fires.
        prefs().edit().putBoolean("showAds", true).apply();
        ShownAd ad = new ShownAd();
        MainActivity.setInterstitialAd(main, ad);
        main.showInterstitialThen("Knitting", "Knitting", false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(ad.shown);
        assertNull(shadowOf(app).getNextStartedActivity());
        ad.callback.onAdDismissedFullScreenContent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("Knitting", nextStartedActivity(1000).getStringExtra("code"));
    }

    @Test
    public void remindersAreScheduledOnceAndPostTheirNotifications() throws Exception {
        launch();
        // Two launches must still leave exactly one work item per tag, so a later launch never
        // adds a second copy of each reminder.
        launch();
        WorkManager work = WorkManager.getInstance(app);
        for (String tag : new String[]{"newPremiumNotify", "premiumNotifyEvening", "StreakNotify"}) {
            assertEquals(tag, 1, work.getWorkInfosByTag(tag).get().size());
        }
        // After the test WorkManager is installed, getInstance must be called again to reach it,
        // so that the workers enqueued below run inside the test.
        AppTestSupport.useTestWorkManager();
        work = WorkManager.getInstance(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("BeautyTips"));
        assertNotNull(notifications.getNotificationChannel("Others"));

        for (Class<? extends androidx.work.ListenableWorker> worker : List.of(WmPremiumNewNotify.class, WmPremiumlNotify.class, WmStreakNotify.class)) {
            work.enqueue(OneTimeWorkRequest.from(worker));
        }
        List<String> titles = new ArrayList<>();
        // Waits for at least three notifications, one per worker. Only the premium and streak
        // titles are then required among them.
        waitFor(() -> shadowOf(notifications).size() >= 3, 5000);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.premium_notify_title)));
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.streak_notify_title)));
    }

    @Test
    public void oneTimeOfferStartsItsScreenAndItsDailyReminder() throws Exception {
        // introductoryshow true, with the notification permission already granted, makes launch
        // start PremiumOneTime carrying a packageId extra.
        prefs().edit().putBoolean("introductoryshow", true).apply();
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launch();
        Intent offer = nextStartedActivity(1000);
        assertEquals(PremiumOneTime.class.getName(), offer.getComponent().getClassName());
        assertEquals("keto.weightloss.diet.plan", offer.getStringExtra("packageId"));

        PremiumOneTime screen = Robolectric.buildActivity(PremiumOneTime.class, offer).setup().get();
        // The offer's button is the last child of the first view under the content root. Clicking
        // it schedules a repeating alarm with a one-day interval.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) layout.getChildAt(layout.getChildCount() - 1)).performClick();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent directly and idling posts notification 106. Its title
        // must be one_time_offer_title, and its content intent must carry fromOneTimeNotifiacation
        // true.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(106);
        assertEquals(app.getString(R.string.one_time_offer_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(posted.contentIntent).getSavedIntent().getBooleanExtra("fromOneTimeNotifiacation", false));
    }

    @Test
    public void premiumScreenOpensOnEvenOpensAndWhenAskedFor() {
        // A stored appOpenedtime of 3 makes launch start OnBoardingMainActivity with a
        // fromCardView extra.
        prefs().edit().putInt("appOpenedtime", 3).apply();
        launch();
        Intent popup = nextStartedActivity(1000);
        assertEquals(OnBoardingMainActivity.class.getName(), popup.getComponent().getClassName());
        assertNotNull(popup.getStringExtra("fromCardView"));

        clearStartedActivities();
        // showPremium true also opens the premium screen, and the launch clears the flag so it
        // takes effect only once.
        prefs().edit().putBoolean("showPremium", true).apply();
        launch();
        Intent asked = nextStartedActivity(1000);
        assertEquals(OnBoardingMainActivity.class.getName(), asked.getComponent().getClassName());
        assertFalse(prefs().getBoolean("showPremium", true));
    }

    @Test
    public void languagesCoursesAndGroupsAreFetchedAndTheirTabsShow() throws Exception {
        MainActivity main = launchWithBar(R.id.nav_view_keto);
        // Waits until the startup fetches store appLanguages containing "es", plus non-empty
        // courseVisibility and groupingDatas. The later launch builds its bar from these stored
        // values, so it must show the dietListFragment and groupingFragment tabs.
        waitFor(() -> prefs().getString("appLanguages", "").contains("es")
                && !prefs().getString("courseVisibility", "").isEmpty() && !prefs().getString("groupingDatas", "").isEmpty(), 10000);
        assertTrue(prefs().getBoolean("multiplelanguages", false));
        assertTrue(prefs().getString("courseVisibility", "").contains("Knitting for Beginners"));
        assertEquals("en", prefs().getString("courseLangs", ""));
        MainActivity later = launchWithBar(R.id.nav_view_keto);
        assertNotNull(later.bottomNav.getMenu().findItem(R.id.dietListFragment));
        assertNotNull(later.bottomNav.getMenu().findItem(R.id.groupingFragment));

        // fetchAerobicLanguages is private, so it is called through reflection on the first
        // activity. Its result lands in aerobicLangs.
        java.lang.reflect.Method aerobics = MainActivity.class.getDeclaredMethod("fetchAerobicLanguages");
        aerobics.setAccessible(true);
        aerobics.invoke(main);
        waitFor(() -> prefs().getString("aerobicLangs", "").contains("de"), 10000);
    }

    @Test
    public void homeWithNothingStoredSaysOfflineWhenItsRequestFails() {
        // With host requests failing and nothing cached, home must hide progressView and show the
        // no_internet toast.
        AppTestSupport.whileRequestsFail(() -> {
            MainActivity main = launch();
            waitFor(() -> main.findViewById(R.id.progressView).getVisibility() == View.GONE, 5000);
            assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void babyLedPageTakesItsQueryOnceEachTimeItIsShown() {
        MainActivity main = launch();
        main.navController.navigate(R.id.babyLed);
        shadowOf(Looper.getMainLooper()).idle();
        // The first visit loads the bundled index.html with a query string. Going to articleRead
        // and popping back must leave the same last-loaded URL.
        String first = shadowOf((WebView) main.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
        assertTrue(first, first.startsWith("file:///android_asset/babyled/index.html?"));
        main.navController.navigate(R.id.articleRead);
        shadowOf(Looper.getMainLooper()).idle();
        main.navController.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, shadowOf((WebView) main.findViewById(R.id.newHome_webView)).getLastLoadedUrl());
    }

    @Test
    public void storedLanguageIsApplied() {
        // Stored before launch so the activity's resources start in Spanish.
        prefs().edit().putString("languageset", "es").apply();
        MainActivity main = launch();
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void updateCheckAndTopicsRunWithoutStartingAnything() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launch();
        // One second of looper time lets the update check and topic subscription finish.
        // Afterwards nothing has been started, updateVersionCode is still 0, and the subscribed
        // topic has been stored as package name plus language.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals(0, prefs().getInt("updateVersionCode", 0));
        assertTrue(prefs().getBoolean("subscribed", false));
        assertEquals("com.ixnonor.crafts_en", prefs().getString("subscribedTopic", ""));
    }
}
