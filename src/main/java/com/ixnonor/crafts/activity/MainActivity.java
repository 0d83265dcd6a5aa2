/*
 * Drives the app's main screen and many helpers around it. onCreate picks one of several
 * navigation menus by package name, purchase flags and a random draw, trims its items from stored
 * flags, binds it through setupNavigation, then starts billing, ads, notification jobs, remote
 * fetches and routing of the launch link. Shared preferences under the package name are the common
 * state: remote responses, purchase flags and open counters written here decide which tabs,
 * dialogs and offers appear on later starts. handleDeepLink maps link paths to screens, shares,
 * purchases or the browser, and openArticle, openVideoList and showInterstitialThen open
 * SecondMainActivity. Purchases arrive through onPurchasesUpdated and queryPurchases, and both end
 * in preference flags and ApiClient.isPremium.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocaleManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.aravind.onetimepurchase.OneTimeOffer;
import com.aravind.onetimepurchase.OneTimeOfferManager;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.BannerItem;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import billing.PurchaseLauncher;
import cz.msebera.android.httpclient.Header;
import dialogs.StreakDialog;
import id.ApiClient;
import id.DeepLinkPatterns;
import localization.LocaleContextWrapper;
import session.SessionState;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;


import org.json.JSONArray;
import org.json.JSONObject;


public class MainActivity extends AppCompatActivity
        implements PurchasesUpdatedListener {
    public boolean enabled = true;
    public boolean visible = true;
    public boolean pendingAction = false;
    // set to make the next home load skip the stored copy
    public boolean forceRefresh = false;
    /**
     * Static, so it outlives a single MainActivity: onCreate sets it true for launches carrying
     * one of three one-time-offer extras and clears it once introductoryshow is stored as true.
     * With introductoryshow true, the offer check therefore passes only for the first instance in
     * the process or for launches with those extras.
     */
    public static boolean showIntro = true;
    public static ArrayList<String> recentItems = new ArrayList<>();
    /**
     * Created once per instance in onCreate with the analytics tracker and Firebase instance, then
     * init() is called on it; its HTTP client and query parameters build every remote request
     * here, so SplashTask and the fetch methods must only run after that point.
     */
    public ApiClient apiClient = null;
    public JsonObject remoteJson = null;
    /**
     * Copy of the launching intent's "link" extra; it stays empty when the extra is absent, and
     * the startup dialog and offer logic treat an empty value as a launch without a deep link.
     */
    public String deepLink = "";
    /**
     * Assigned only partway through onCreate, after the navigation and offer code, which read
     * preferences through getSharedPreferences directly; mode 0 and MODE_PRIVATE are the same
     * value, so all those calls open this same file.
     */
    SharedPreferences prefs;
    /**
     * Filled from the chosen splash message's "unlimited" field; the value "true" lets a message
     * that was already clicked be shown again.
     */
    String unlimited = "false";
    String currentPackage = "";
    boolean destroyed = false;
    String tokenI = "";
    String tokenJ = "";
    String tokenK = "";
    String tokenL = "";
    String tokenM = "";
    String tokenN = "";
    String countText = "0";
    /**
     * Looked up in onCreate from the main_content_fragment host; back handling, launch-link
     * routing and the custom item listeners all navigate through it.
     */
    public NavController navController;
    /**
     * Points at whichever bottom bar onCreate picked (premium, package-specific or default); the
     * other bars stay in the layout but are hidden. Items are removed from this bar only when
     * isPhone is true.
     */
    BottomNavigationView bottomNav;
    /**
     * Read from the is_phone boolean resource: true means the bottom bar is the visible menu,
     * false means the side NavigationView is; every menu edit picks its target with this same
     * test.
     */
    boolean isPhone = true;
    /**
     * Side-menu counterpart of bottomNav, chosen in the same onCreate branch; back handling
     * queries its menu even on phones, where it is hidden but keeps all its items.
     */
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Null until onCreate builds it with this activity as the purchase listener; loadPremiumPrice
     * checks for null before querying.
     */
    private BillingClient billingClient = null;
    /**
     * Receives acknowledgement results from handlePurchase; the result is ignored.
     */
    AcknowledgePurchaseResponseListener purchasesListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
        }
    };
    /**
     * True from onPause until the next onResume; the splash image callback reads it so a dialog
     * whose image finishes loading while the activity is in the background is not shown.
     */
    private boolean activityPaused = false;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Built in the splash response callback and shown only after its image loads; onPause
     * dismisses it if it is showing, and nothing shows it again.
     */
    public Dialog splashDialog;

    /**
     * Static: while true, loadInterstitialAd sends no new request. The load callbacks set it and
     * setAdLoaded lets other code reset it, while the ad object itself is kept per instance in
     * interstitialAd.
     */
    private static boolean adLoaded;
    /**
     * Static: once true, showInterstitialThen skips the ad and opens the video list directly; only
     * setAdsShown changes it.
     */
    private static boolean adsShown;
    private InterstitialAd interstitialAd;
    /**
     * Static counter starting at 2, incremented by every openArticle and openVideoList call; the
     * value before the increment decides interstitialPending. Example: the first call sees 2 (2 %
     * 3 = 2, pending true), the second sees 3 (pending false), the third sees 4 (pending true).
     */
    public static int articleOpenCount = 2;
    /**
     * Written by openArticle and openVideoList from the counter above; static, so every instance
     * in the process shares the same value.
     */
    public static boolean interstitialPending;
    /**
     * Static guard: onCreate starts SplashTask only while this is false and sets it right after,
     * so the splash request runs at most once per process.
     */
    static boolean splashShown;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Created in onCreate only when the installed version code differs from the stored
     * updateVersionCode; onResume re-queries update status only when it is non-null.
     */
    AppUpdateManager updateManager = null;
    /**
     * Holds the last delayed runnable posted by openArticle, openVideoList or onBackPressed.
     */
    Runnable pendingRunnable;

    /**
     * Enqueues one WmPremiumNewNotify job timed for the next 10:00 local time, on the first call
     * per install only: newPremiumNotify defaults to true and is written false before the enqueue.
     * Example: at 09:30 the delay is 30 minutes; at 11:00 the target becomes 10:00 tomorrow, 1380
     * minutes away.
     */
    private void scheduleNewPremiumNotify(){
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, 10);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        Calendar calTomorrow = Calendar.getInstance();
        calTomorrow.set(Calendar.HOUR_OF_DAY, 10);
        calTomorrow.set(Calendar.MINUTE, 0);
        calTomorrow.set(Calendar.SECOND, 0);
        calTomorrow.add(Calendar.DATE, 1);
        long time = 0;
        long diff = calStart.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // Next 10:00, today or tomorrow
        if(diff <= 0){
            time = calTomorrow.getTimeInMillis();
        }else{
            time =calStart.getTimeInMillis();
        }
        // The delay is recomputed against a fresh clock reading and cut to whole minutes by
        // integer division, so the job can be due up to a minute before 10:00. Example: 30 minutes
        // 45 seconds away gives 30.
        diff = time - Calendar.getInstance().getTimeInMillis();
        long minutes = diff/1000/60;
        if(getSharedPreferences(getPackageName(), 0).getBoolean("newPremiumNotify", true)) {
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("newPremiumNotify", false).apply();
            OneTimeWorkRequest oneTimeWorkRequest =
                    new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                            .setInitialDelay((minutes), TimeUnit.MINUTES)
                            .setConstraints(Constraints.NONE)
                            .addTag("newPremiumNotify")
                            .build();
            WorkManager.getInstance(this).enqueue(oneTimeWorkRequest);
        }
    }



    public static void openUrl(String replacedurl,Context context) {
        if(!replacedurl.contains("deeplink://app")) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(replacedurl));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues a WmPremiumlNotify job that repeats every 3 days, with the first run after 2 days,
     * once per install: premiumNotifyEvening defaults to true and is cleared before the enqueue.
     * Plain enqueue is used rather than unique work, so this flag is the only thing that keeps a
     * second periodic job from being added.
     */
    private void schedulePremiumEveningNotify(){
        try {
            if (getSharedPreferences(getPackageName(), 0).getBoolean("premiumNotifyEvening", true)) {
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumNotifyEvening", false).apply();
                PeriodicWorkRequest periodicWorkRequest =
                        new PeriodicWorkRequest.Builder(
                                WmPremiumlNotify.class, 3, TimeUnit.DAYS
                        )
                                .setInitialDelay(2, TimeUnit.DAYS)
                                .setConstraints(Constraints.NONE)
                                .addTag("premiumNotifyEvening")
                                .build();
                WorkManager.getInstance(this).enqueue(periodicWorkRequest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shares plain text either through the system chooser, when myPackage is the literal "share",
     * or directly to one package. When that package is not installed, startActivity throws
     * ActivityNotFoundException, which is caught, so the user sees nothing; every fixed package
     * passed in by shareToApp ends this way when absent.
     */
    public static void shareViaPackage(Context mContext, String myPackage, String fullText) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, fullText);
            share.setType("text/plain");
            try {
                // The chooser title is fixed text, not a string resource, so it is not translated.
                if (myPackage.equals("share")) {
                    mContext.startActivity(Intent.createChooser(share, "Share Lune"));
                } else {
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setPackage(myPackage);
                    mContext.startActivity(share);
                }
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom chooser from every activity that accepts text/plain ACTION_SEND, skipping
     * packages whose names contain three excluded substrings. Each target gets its own explicit
     * intent wrapped in a LabeledIntent with its label and icon. Order is decided by package-name
     * substrings; the first list entry becomes the chooser's base intent and the rest go in as
     * EXTRA_INITIAL_INTENTS.
     */
    public static void shareWithChooser(Context mContext, String textToBeShared) {
        try {
            Resources resources = mContext.getResources();
            // The subject is only attached in the mail branch below and is fixed English text.
            String emailSubject = "Check out this app";

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            PackageManager pm = mContext.getPackageManager();
            // With no matching activities, or all of them excluded, intentList stays empty and
            // get(0) below throws; the outer catch swallows it and no chooser appears.
            List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);
                String packageName = info.activityInfo.packageName;


                if (packageName.contains("riatech") || packageName.contains("translate")
                        || packageName.contains("nfc")) {
                    continue;
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Two social packages keep text/plain with only the text; mail packages also get
                // EXTRA_SUBJECT and the message/rfc822 type; everything else gets text/plain with
                // the text.
                if (packageName.contains("facebook") ||
                        packageName.contains("twitter")) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
                } else if (packageName.contains("android.apps.inbox") ||
                        packageName.contains("android.gm")) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    intent.setType("message/rfc822");
                } else {
                    try {
                        intent.setType("text/plain");
                    } catch (Exception e) {
                        intent.setType("text/plain");
                        e.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
                }

                // Messaging apps go right after the first entry, so only once the list is non-empty
                if (packageName.contains("bluetooth")) {
                    // Inserted at index 0 each time, so when several names match, the last one
                    // found becomes the chooser's base intent.
                    intentList.add(0, new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") ||
                        packageName.contains("com.facebook.orca")
                        || packageName.contains("telegram.messenger") ||
                        packageName.contains("com.bsb.hike")
                        || packageName.contains("viber.voip") ||
                        packageName.contains("com.tencent.mm") ||
                        packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                    // Each new messaging entry takes index 1 and pushes earlier ones down, so
                    // several messaging apps end up in reverse discovery order right after the
                    // first entry.
                    intentList.add(1, new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                } else {
                    intentList.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                }
            }

            // The first entry is the chooser's base target; it is removed from the list before the
            // array is built so it does not appear twice.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(learn.japanese.language.speak.R.string.share_with_friends));
            intentList.remove(0);
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            mContext.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an app keyword to a number and that number to a fixed package, then shares through
     * shareViaPackage; keywords with no case, and "all" (21, which has no package case), fall
     * through to shareWithChooser. Matching is exact and case-sensitive. Example: "all" gives 21,
     * the default branch and the chooser; "ALL" gives -1 and also the chooser. A Referral event is
     * tracked afterwards whether or not the target was installed.
     */
    public static void shareToApp(Context context, String app, String text) {
        try {
            int target;
            switch (app) {
                case "messenger":
                    target = 3;
                    break;
                case "telegram":
                    target = 6;
                    break;
                case "tumbler":
                    target = 13;
                    break;
                case "twitter":
                    target = 14;
                    break;
                case "wechat":
                    target = 5;
                    break;
                case "flicker":
                    target = 18;
                    break;
                case "pinterest":
                    target = 16;
                    break;
                case "vk":
                    target = 17;
                    break;
                case "BBM":
                    target = 12;
                    break;
                case "all":
                    target = 21;
                    break;
                case "imo":
                    target = 8;
                    break;
                case "kick":
                    target = 15;
                    break;
                case "line":
                    target = 4;
                    break;
                case "plus":
                    target = 19;
                    break;
                case "instagram":
                    target = 2;
                    break;
                case "gmail":
                    target = 20;
                    break;
                case "skype":
                    target = 11;
                    break;
                case "viber":
                    target = 7;
                    break;
                case "snapchat":
                    target = 9;
                    break;
                case "facebook":
                    target = 1;
                    break;
                case "hangout":
                    target = 10;
                    break;
                case "whatsapp":
                    target = 0;
                    break;
                default:
                    target = -1;
                    break;
            }

            // Each numbered case names one package; an uninstalled package ends silently inside
            // shareViaPackage instead of falling back to the chooser.
            String packageName;
            switch(target) {
                case 0:
                    packageName = "com.whatsapp";
                    shareViaPackage(context, packageName, text);
                    break;
                case 1:
                    packageName = "com.facebook.katana";
                    shareViaPackage(context, packageName, text);
                    break;
                case 2:
                    packageName = "com.instagram.android";
                    shareViaPackage(context, packageName, text);
                    break;
                case 3:
                    packageName = "com.facebook.orca";
                    shareViaPackage(context, packageName, text);
                    break;
                case 4:
                    packageName = "jp.naver.line.android";
                    shareViaPackage(context, packageName, text);
                    break;
                case 5:
                    packageName = "com.tencent.mm";
                    shareViaPackage(context, packageName, text);
                    break;
                case 6:
                    packageName = "org.telegram.messenger";
                    shareViaPackage(context, packageName, text);
                    break;
                case 7:
                    packageName = "com.viber.voip";
                    shareViaPackage(context, packageName, text);
                    break;
                case 8:
                    packageName = "com.imo.android.imoim";
                    shareViaPackage(context, packageName, text);
                    break;
                case 9:
                    packageName = "com.snapchat.android";
                    shareViaPackage(context, packageName, text);
                    break;
                case 10:
                    packageName = "com.google.android.talk";
                    shareViaPackage(context, packageName, text);
                    break;
                case 11:
                    packageName = "com.skype.raider";
                    shareViaPackage(context, packageName, text);
                    break;
                case 12:
                    packageName = "com.bbm";
                    shareViaPackage(context, packageName, text);
                    break;
                case 13:
                    packageName = "com.tumblr";
                    shareViaPackage(context, packageName, text);
                    break;
                case 14:
                    packageName = "com.twitter.android";
                    shareViaPackage(context, packageName, text);
                    break;
                case 15:
                    packageName = "kik.android";
                    shareViaPackage(context, packageName, text);
                    break;
                case 16:
                    packageName = "com.pinterest";
                    shareViaPackage(context, packageName, text);
                    break;
                case 17:
                    packageName = "com.vkontakte.android";
                    shareViaPackage(context, packageName, text);
                    break;
                case 18:
                    packageName = "com.yahoo.mobile.client.android.flickr";
                    shareViaPackage(context, packageName, text);
                    break;
                case 19:
                    packageName = "com.google.android.apps.plus";
                    shareViaPackage(context, packageName, text);
                    break;
                case 20:
                    packageName = "com.google.android.gm";
                    shareViaPackage(context, packageName, text);
                    break;
                default:
                    shareWithChooser(context, text);
                    break;
            }

            // Tracked in its own try so a tracking failure cannot undo a completed share; the
            // keyword, not the package, is sent as the label.
            try {
                ApiClient.trackEvent("Referral", "User shared referal url", app, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a streak reminder 24 hours out, at most once per calendar day: streakNotifySeed
     * holds the date string of the last scheduling. Unique work with REPLACE means the first
     * launch of each day cancels the pending reminder and starts a new 24-hour wait. Example:
     * opens on Monday 08:00 and Tuesday 20:00 first schedule Tuesday 08:00, then replace it with
     * Wednesday 20:00.
     */
    private void scheduleStreakNotify(){
        try {
            Date currentTime = Calendar.getInstance().getTime();
            // The date string uses the default locale's month names, so a locale change on the
            // same day produces a different string and schedules once more.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String today = formatter.format(currentTime);
            if(!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("streakNotifySeed","").equals(today)){
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("streakNotifySeed",today).apply();
                OneTimeWorkRequest oneTimeWorkRequest =
                        new OneTimeWorkRequest.Builder(WmStreakNotify.class)
                                .setInitialDelay(24, TimeUnit.HOURS)
                                .setConstraints(Constraints.NONE)
                                .addTag("StreakNotify")
                                .build();
                WorkManager.getInstance(this).enqueueUniqueWork
                        (   "uniqueStreakNotify",
                                ExistingWorkPolicy.REPLACE,
                                oneTimeWorkRequest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates two default-importance channels, "BeautyTips" and "Others", on API 26 and later;
     * earlier versions have no channels and skip both. Each block has its own try so a failure on
     * the first does not prevent the second. It runs on every onCreate, creating the same two ids
     * each time rather than adding channels.
     */
    private void createNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Tips and Suggestions";
                String description = "Weekely Tips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel =
                        new NotificationChannel("BeautyTips", name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(
                        NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Others";
                String description = "All other notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel =
                        new NotificationChannel("Others", name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(
                        NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the language list of one fixed other package from the language_url endpoint and
     * stores the raw languages array under aerobicLangs, only when it has more than one entry;
     * one-entry lists, missing keys, parse errors and HTTP failures keep the previous value.
     * onCreate calls it for a single package, when online and after prefs is set, which the
     * success handler needs.
     */
    private void fetchAerobicLanguages() {
        try {
            String appPackage = "aerobics.workout.weightloss";
            String url = getString(learn.japanese.language.speak.R.string.language_url) + appPackage;
            Log.d("thelangval", "success url: " + url);
            apiClient.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The response bytes are decoded with the platform default charset.
                        String val = new String(response);
                        Log.d("thelangval", "success val: " + val);
                        JSONObject json = new JSONObject(val);
                        if (json.has("languages")) {
                            JSONArray arr = json.getJSONArray("languages");
                            if (arr.length() > 1) {
                                Log.d("thelangval", "success languages: " + arr.toString());
                                prefs.edit().putString("aerobicLangs", arr.toString()).apply();

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests this package's language list with Ion, apiClient's query parameters appended.
     * Except for four package names excluded by the check, it stores the whole response as
     * appLanguages and raises multiplelanguages when the languages array has more than one entry.
     * multiplelanguages is never reset here, so a later one-language answer leaves it true. A null
     * result, as on network errors, stores nothing.
     */
    private void fetchAppLanguages(){
        try {
            String url = getString(learn.japanese.language.speak.R.string.language_url)+ getPackageName() +
                    apiClient.getQueryParams(this);
            Builders.Any.B request = Ion.with(this).load(url);
            request
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            try {
                                // Ion reports failures through e with a null result, so this null
                                // check is what skips failed requests.
                                if (result != null) {
                                    if (getPackageName().equals("academy.learn.piano") ||
                                            getPackageName().equals("learn.crafts.diy.arts") ||
                                            getPackageName().equals("meditate.sleep.relax.app") ||
                                            getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                    } else {
                                        prefs.edit().putString("appLanguages", result.toString()).apply();
                                        JSONObject json = new JSONObject(result.toString());
                                        // getJSONArray throws if "languages" is missing; the catch
                                        // absorbs it after appLanguages has already been written.
                                        if (json.getJSONArray("languages").length() > 1) {
                                            prefs.edit().putBoolean("multiplelanguages", true).apply();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                try {
                                    ex.printStackTrace();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static accessor the splash image callback and back handling use to reach the side menu; it
     * returns whichever NavigationView onCreate picked.
     */
    static NavigationView getNavView(MainActivity mainActivity){
        return mainActivity.navigationView;
    }

    /**
     * Static accessor for the pause flag, read by the splash image callback before it shows the
     * dialog.
     */
    static boolean isActivityPaused(MainActivity mainActivity){
        return mainActivity.activityPaused;
    }

    /**
     * Returns the first locale of the configuration, or null if reading it throws; setAppLocale
     * treats null as a reason to leave the locale unchanged.
     */
    private Locale getPrimaryLocale(Configuration configuration) {
        try {
            return configuration.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The grant or denial is not acted on; NotifyPermissionAsked, set before the launch in
     * onCreate, is what prevents asking again.
     */
    private static void onPermissionResult(Boolean isGranted) {
    }

    /**
     * Registered in a field initializer, before the activity starts, which
     * registerForActivityResult requires; launch is only called from onCreate.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            MainActivity::onPermissionResult
    );

    private static void onAdsInit(InitializationStatus status) {

    }

    public void onBannerClick(String code, String title, BannerItem item) {

    }

    /**
     * Called from onResume: when an immediate update this app started is still in progress, its
     * flow is brought back with the same request code, 167, so the user returns to the update
     * screen rather than the app. A failure to restart the flow is caught and the app continues.
     */
    private void handleUpdateResume(AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                        this, 167);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts an immediate update when one is available, then records the installed versionCode as
     * updateVersionCode. onCreate only checks for updates while that stored code differs from the
     * installed one, so each installed version offers the update at most once, even if the user
     * backs out. The write has its own try, so it happens even when starting the flow throws.
     * Other availability states change nothing.
     */
    private void handleUpdateInfo(int versionCode,AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                        this, 167);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("updateVersionCode", versionCode).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called on a separate thread from onCreate; the completion callback does nothing, and
     * loadInterstitialAd does not wait for it.
     */
    private void initAds() {
        MobileAds.initialize(this, status -> onAdsInit(status));
    }

    /**
     * Routes an in-app link: the legacy web prefix and the custom scheme are both rewritten to the
     * deeplink.example form, a catdisplayname parameter can replace pushTitle, the link is
     * tracked, and the first matching path check decides the action. Branches whose pattern split
     * leaves no remainder throw, and the outer catch turns that into a silent no-op. Links with
     * the host but no known path, and links without it, go to openUrl.
     */
    public void handleDeepLink(String modifiedLink, String pushTitle, Context context) {
        try {
            String link = modifiedLink;
            Log.d("shareitems", link + " -url " + pushTitle);
            // Rewriting both forms first means every check below only needs the deeplink.example
            // spelling.
            if (modifiedLink.contains("http://recipes.example/")) {
                link = modifiedLink.replace("http://recipes.example/", "deeplink.example/");
            }
            if(link.contains("deeplink://app")){
                link = link.replace("deeplink://app","deeplink.example");
            }
            try {
                // The title is everything after catdisplayname=, URL-decoded with the platform
                // default encoding. When the marker ends the link, split drops the trailing empty
                // part, arr[1] throws, and pushTitle stays as passed in.
                if(link.contains("catdisplayname=")){
                    String[]arr = link.split("catdisplayname=");
                    pushTitle = URLDecoder.decode(arr[1]);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The country code is sent as the label; tracking happens before dispatch, so
                // links that later fail or match nothing are counted too.
                ApiClient.trackEvent("Deeplink",link,ApiClient.countryCode,false);
            }catch (Exception e){
                e.printStackTrace();
            }

            if (link.contains("deeplink.example")) {

                // Referral: the text after the referral path is a web URL opened in
                // SecondMainActivity's web view. A "#noparams" marker anywhere in it sets params
                // to false, otherwise true. The referFriendsTitle put first is overwritten by the
                // later title put.
                if (link.contains("deeplink.example/referralurl/")) {
                    String[] mSplitString = DeepLinkPatterns.REFERRAL.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String url = mSplitString[1];
                        Intent myintent = new Intent(context,
                                SecondMainActivity.class);
                        myintent.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", url);
                        try {
                            b.putString("title", context.getString(learn.japanese.language.speak.R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mSplitString[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }
                        b.putBoolean("referal", true);
                        // A null or empty title falls back to ApiClient.defaultTitle; either way
                        // this put replaces the referral title set above.
                        if (pushTitle == null||pushTitle.isEmpty()) {
                            pushTitle = ApiClient.defaultTitle;
                        }
                        b.putString("title", pushTitle);
                        myintent.putExtra("args", b);
                        context.startActivity(myintent);
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplink.example/share/")) {
                    // Share: expects share/<app>/<text>; the first segment picks the app and the
                    // rest, with "<app>/" removed, is the text. Example: ".../share/all/hello"
                    // shares "hello" through the chooser. A link with no segment after the app
                    // does nothing and does not throw.
                    String[] mSplitString = DeepLinkPatterns.SHARE.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String[] mSplitParams = mSplitString[1].split("/");
                        if (mSplitParams != null && mSplitParams.length > 1) {
                            String app = mSplitParams[0];
                            String text = mSplitString[1].replace(app + "/", "");
                            shareToApp(context, app, text);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplink.example/category/")) {
                    // Category: needs category/<code>/...; a code without a following slash does
                    // nothing. The code is passed as both tag and title, with value false and
                    // sliding true.
                    String[] mSplitString = DeepLinkPatterns.CATEGORY.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String code = mSplitString[1];
                        String[] codeArr = code.split("/");
                        if (codeArr != null && codeArr.length > 1) {
                            String category = codeArr[0];
                            showInterstitialThen(category,category,false,true);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplink.example/article/")) {
                    // Article: only the first segment after article/ is the id, and a following
                    // slash is required. Example: ".../article/42/title" opens id 42, while
                    // ".../article/42" does nothing. push is false, so the counter rule in
                    // openArticle applies.
                    String[] mSplitString = DeepLinkPatterns.ARTICLE.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String id = mSplitString[1];
                        String[] idList = id.split("/");
                        if (idList != null && idList.length > 1) {
                            openArticle(idList[0], false);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplink.example/articles")) {

                    // An empty id opens the article screen without a specific article.
                    try {
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }  else if (link.contains("deeplink.example/fullAppConsumable")) {
                    try {
                        // Launches the consumable full-app purchase for the product id stored
                        // under fullAppConsumable_premiumId, with a built-in default; a launch
                        // failure shows a toast. The analytics event below is logged either way.
                        PurchaseLauncher bm = new PurchaseLauncher(this, this);
                        bm.launchPurchase(getSharedPreferences(getPackageName(), 0).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                    } catch (Exception e) {
                        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();

                        e.printStackTrace();
                    }

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("fullAppConsumableDeeplinkSplash", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (link.contains("deeplink.example/buypremium")|| link.contains("deeplink.example/premium")) {
                    // Both the buypremium and premium paths open the onboarding purchase screen.
                    try {
                        openOnboarding(ApiClient.premiumProductId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (link.contains("deeplink.example/openurl/")) {
                    // Same web-view route as referral, but without the referral flag or the
                    // referral title.
                    String[] mSplitString = DeepLinkPatterns.OPEN_URL.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        Intent myintent = new Intent(context,
                                SecondMainActivity.class);
                        myintent.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mSplitString[1]);
                        if (mSplitString[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }
                        if (pushTitle == null || pushTitle.isEmpty()) {
                            pushTitle = ApiClient.defaultTitle;
                        }
                        b.putString("title", pushTitle);
                        myintent.putExtra("args", b);
                        context.startActivity(myintent);
                    } else {
                        throw new Exception();
                    }

                } else if (link.contains("deeplink.example/openurl2/")) {
                    // Identical to the openurl branch apart from its pattern and a log line; the
                    // two never both match, because "openurl/" is not contained in "openurl2/".
                    String[] mSplitString = DeepLinkPatterns.OPEN_URL_2.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        Log.d("shareitems", " mSplitString: " + mSplitString[1]);
                        Intent myintent = new Intent(context,
                                SecondMainActivity.class);
                        myintent.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mSplitString[1]);
                        if (mSplitString[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }
                        if (pushTitle == null || pushTitle.isEmpty()) {
                            pushTitle = ApiClient.defaultTitle;
                        }
                        b.putString("title", pushTitle);
                        myintent.putExtra("args", b);
                        context.startActivity(myintent);
                    } else {
                        throw new Exception();
                    }

                } else if (link.contains("deeplink.example/openurlexternally/")) {
                    // Hands the remainder to openUrl, which opens it outside the app unless it
                    // still contains the app scheme.
                    String[] mSplitString = DeepLinkPatterns.OPEN_URL_EXTERNALLY.split(link);
                    if (mSplitString != null && mSplitString.length > 1) {
                        openUrl(mSplitString[1],context);
                    } else {
                        throw new Exception();
                    }


                } else if (link.contains("deeplink.example/review")) {
                    // The toast is shown before the store intent starts; if no activity handles
                    // the market URI, that failure is swallowed and only the toast remains.
                    Intent myAppLinkToMarket;
                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(context, context.getString(learn.japanese.language.speak.R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        context.startActivity(myAppLinkToMarket);
                    } catch (Exception e) {
                    }

                } else if (link.contains("deeplink.example/feedback")) {
                    // Opens the web view in feedback mode with an empty URL and a fixed English
                    // title.
                    Intent myintent = new Intent(context,
                            SecondMainActivity.class);
                    myintent.putExtra("fragment", "webview");

                    Bundle b = new Bundle();
                    b.putBoolean("feedback", true);
                    b.putString("url", "");
                    b.putString("title", "Feedback");
                    myintent.putExtra("args", b);
                    context.startActivity(myintent);

                } else if (link.contains("deeplink.example/goback")) {
                    // Only works when context is an Activity; other contexts throw
                    // ClassCastException, which is caught.
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Host present but no known path: handed to openUrl.
                    openUrl(link, context);
                }
            } else {
                openUrl(link, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Decides whether an interstitial should be pending, advances articleOpenCount, and 10 ms
     * later opens SecondMainActivity in article mode with the id and push flag, then tracks the
     * open. Premium users leave interstitialPending unchanged but still advance the counter; for
     * others a push open is always pending. Example, non-premium and not push: count 5 gives 5 % 3
     * = 2, pending true, count 6; the next open sees 6, pending false.
     */
    public void openArticle(String id,boolean push){

        try {
            try{
                if(!ApiClient.isPremium) {
                    if (push || articleOpenCount % 3 != 0) {

                        try {
                            interstitialPending = true;
                            Random r = new Random();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        interstitialPending = false;
                    }
                }
                articleOpenCount++;

            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // new Handler() binds to the calling thread's looper, so this must run on the main
                // thread or another looper thread; the runnable is also kept in pendingRunnable.
                new Handler().postDelayed(
                        pendingRunnable = new Runnable() {
                            public void run() {

                                try {

                                    Log.d("articlePageClick","5");
                                    Intent myIntent = new Intent(MainActivity.this,
                                            SecondMainActivity.class);
                                    myIntent.putExtra("articlefragment", true);
                                    myIntent.putExtra("id", id);
                                    myIntent.putExtra("push", push);
                                    startActivity(myIntent);

                                }catch (Exception e){
                                    Log.d("articlePageClick","7: "+e.getMessage());
                                    e.printStackTrace();
                                }

                            }
                        }, 10);
            }catch (Exception e){
                Log.d("articlePageClick","6: "+e.getMessage());
                e.printStackTrace();
            }
            try {
                // Tracked immediately, before the delayed start has run, with the id as label.
                ApiClient.trackEvent("Article page opened", id, "category page", false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Static setter the load callbacks use to store or clear the loaded ad on a given instance.
     */
    static void setInterstitialAd(MainActivity mainActivity, InterstitialAd mInterstitialAd) {
        mainActivity.interstitialAd = mInterstitialAd;
    }

    /**
     * Shows the preloaded interstitial only when one is held, adsShown is false, the remote
     * showAds flag is on, and none of the five purchase or remove-ads flags is set;
     * InterstitialContentCallback gets the same arguments to continue afterwards. In every other
     * case it calls openVideoList directly. showAds defaults to false, so until a splash response
     * has stored true no ad is shown.
     */
    public void showInterstitialThen(String tag, String title, boolean value, boolean sliding) {

        // Reads preferences directly rather than through the prefs field, so it works even when
        // called before onCreate assigns that field.
        SharedPreferences prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
        if(interstitialAd != null)
            Log.d("showads","mInterstitialAd not null");
        else
            Log.d("showads","mInterstitialAd is null");

        Log.d("showads","firstTimeAdsShown: "+!adsShown);
        Log.d("showads","showAds: "+prefs.getBoolean("showAds",false));
        if (interstitialAd != null && !adsShown && prefs.getBoolean("showAds", false) && !prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp",false) && !prefs.getBoolean("removeAdsPurchased",false)) {
            Log.d("showads","interstetial listeners ");
            interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(MainActivity.this,tag,title,value,sliding));
            interstitialAd.show(MainActivity.this);
        } else {
            Log.d("showads","else case");
            openVideoList(tag,title,value,sliding);
        }
    }

    /**
     * Result of purchase flows on this client: code 0 (OK) with a non-null list passes each
     * purchase to handlePurchase; code 1 (user cancelled) and every other code are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        try {
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == 1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the remote splash message and shows it as a dialog. doInBackground only builds the
     * URL; onPostExecute loads it with Ion, picks a message, stores the showAds, showAssistant and
     * showNewAndHot flags, and decides whether a dialog is due. The dialog is shown only from the
     * image-load callback and only while a home tab is selected. message, type, url, fragment and
     * button are filled by the response and read later by the click listener.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        String splashUrl;
        String message = "";
        String type = "";
        String url = "";
        String fragment = "";
        String image = "";
        String button = "";
        String zero = "0";
        /**
         * Set by the show rule in the response callback; while false, the callback returns before
         * building any dialog.
         */
        Boolean showDialog = false;

        SplashTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Builds the request URL from apiClient's query parameters plus a fixed page name; the
            // first run ever also appends &pass=1 and clears firstAppLaunch. An exception leaves
            // splashUrl null, and the load in onPostExecute then fails inside its own catch.
            try {
                splashUrl = "https://splash.example/splash.php"
                        + apiClient.getQueryParams(getApplicationContext());
                String whereami = "home";

                splashUrl = splashUrl + "&apppage=" + whereami;
                if(prefs.getBoolean("firstAppLaunch",true)){
                    splashUrl = splashUrl+"&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch",false).apply();
                }

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                Log.e("notshowingsplash", "url : " + splashUrl);
                Log.e("showads splash", "url : " + splashUrl);
                // 60-second timeout; the header value comes from a string resource.
                Ion.with(getApplicationContext()).load(splashUrl)
                .setTimeout(60000).setHeader("bolton", getString(learn.japanese.language.speak.R.string.colour))
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            Log.e("splash_url", "result : " + result);

                            // First splash entry not yet clicked, or marked unlimited; "splash" is the fallback on errors
                            JsonObject msg = null;
                            try {
                                // Entries are checked in order; the first one whose message is not
                                // in messageSplash, or whose unlimited field is "true", is taken.
                                // messageSplash is the " | "-joined list of clicked messages and
                                // is searched with contains. Example: with "empty | Sale" stored,
                                // an entry "Sale" is skipped unless unlimited. A missing splashes
                                // array, or an entry without a message (contains(null) throws),
                                // leads to the fallback to the single "splash" object.
                                JsonArray jsonObject = result.getAsJsonArray("splashes");
                                for (int i = 0; i < jsonObject.size(); i++) {
                                    String clickUrl;
                                    try {
                                        clickUrl = jsonObject.get(i).getAsJsonObject().get("message").getAsString();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        clickUrl = null;
                                    }
                                    String unlimitedValue = null;
                                    try {
                                        unlimitedValue = jsonObject.get(i).getAsJsonObject().get("unlimited").getAsString();
                                    }catch (Exception ex){

                                    }
                                    if(prefs.getString("messageSplash","empty").contains(clickUrl)&&(unlimitedValue==null||!unlimitedValue.equals("true"))){
                                        continue;
                                    }
                                    msg = jsonObject.get(i).getAsJsonObject();
                                    break;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                msg = result.getAsJsonObject("splash");
                            }
                            // With no eligible entry msg stays null: nothing is read, the three
                            // remote flags keep their stored values, and the show rule below sees
                            // an empty message.
                            if (msg != null) {
                                try {
                                    // message, image, button and type are required; a missing one
                                    // throws here and skips the three flag writes that follow in
                                    // this block.
                                    message = msg.get("message").getAsString();
                                    image = msg.get("image").getAsString();

                                    button = msg.get("button").getAsString();
                                    zero = "0";
                                    type = msg.get("type").getAsString();
                                    try {
                                        JSONObject resultjson = new JSONObject(result.toString());
                                        // showAds is false unless the response says true, and a
                                        // remove-ads purchase forces it back to false right after.
                                        boolean showAds = false;
                                        if (resultjson.has("showAds"))
                                            showAds = resultjson.getBoolean("showAds");
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAds", showAds).apply();
                                        if (getSharedPreferences(getPackageName(), 0).getBoolean("removeAdsPurchased", false)) {
                                            getSharedPreferences(getPackageName(), 0).edit().putBoolean("showAds", false).apply();
                                        }
                                        Log.d("remoteCon", "3 showads: " + showAds);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    try {
                                        JSONObject resultjson = new JSONObject(result.toString());
                                        boolean showAssistant = false;
                                        if (resultjson.has("showAssistant"))
                                            showAssistant = resultjson.getBoolean("showAssistant");
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistant).apply();
                                        Log.d("remoteCon", "3 showAssistant: " + showAssistant);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    try {
                                        JSONObject resultjson = new JSONObject(result.toString());
                                        // Unlike the other two flags, showNewAndHot defaults to
                                        // true when the response omits it; onCreate reads it with
                                        // a false default, so the community item stays removed
                                        // until a response has stored true.
                                        boolean showNewAndHot = true;
                                        if (resultjson.has("showNewAndHot"))
                                            showNewAndHot = resultjson.getBoolean("showNewAndHot");
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot).apply();
                                        Log.d("remoteCon", "3 showNewAndHot: " + showNewAndHot);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            try {
                                // A type in the legacy web form is rewritten to the
                                // deeplink.example form, as handleDeepLink does for links.
                                if (type.contains("http://recipes.example/")) {
                                    type = type.replace("http://recipes.example/", "deeplink.example/");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // The string "null" counts as no type. url is read only for type "url"
                            // and fragment only for "inapp", case-insensitively; a missing field
                            // throws to the outer catch and no dialog is built. unlimited falls
                            // back to "false" when absent.
                            if (type != null && !type.equals("null")&&!type.isEmpty()) {


                                if (type.toLowerCase().equals("url")) {
                                    url = msg.get("url").getAsString();
                                } else if (type.toLowerCase().equals("inapp")) {
                                    fragment = msg.get("fragment").getAsString();
                                }
                                try {
                                    unlimited = msg.get("unlimited").getAsString();
                                } catch (Exception e1) {
                                    unlimited = "false";
                                }
                            }
                            // Show rule: a message not in messageSplash is always due; an already
                            // clicked one only when unlimited is "true". With no message picked,
                            // message is "" and contains("") is true, so nothing shows unless
                            // unlimited was already "true".
                            try {
                                if(prefs.getString("messageSplash","empty").contains(message)){
                                    if(unlimited!=null&&unlimited.equals("true")){
                                        showDialog = true;
                                    }
                                }else{
                                    showDialog = true;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            if(!showDialog){
                                return;
                            }
                            try{
                                // A new dialog is built and kept in splashDialog so onPause can
                                // dismiss it; it is cancelable, so back or an outside tap closes
                                // it without recording a click.
                                splashDialog = new Dialog(MainActivity.this);
                                try {
                                    splashDialog.getWindow()
                                            .setBackgroundDrawableResource(
                                                    android.R.color.transparent);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                splashDialog.setCancelable(true);
                                try {
                                    splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                splashDialog.setContentView(learn.japanese.language.speak.R.layout.flash_dialog_new);
                                ImageView flashButton = splashDialog.findViewById(learn.japanese.language.speak.R.id.flashButton);
                                ImageView flashImage = splashDialog.findViewById(learn.japanese.language.speak.R.id.imageFlash);
                                TextView textFlash = splashDialog.findViewById(learn.japanese.language.speak.R.id.textFlash);
                                TextView buttonText = splashDialog.findViewById(learn.japanese.language.speak.R.id.buttonText);
                                ImageView close = splashDialog.findViewById(learn.japanese.language.speak.R.id.flashClose);
                                textFlash.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                                textFlash.setText(message);
                                buttonText.setText(button);
                                try {
                                    buttonText.setTypeface(getRobotoTypeface(getApplicationContext()));
                                    textFlash.setTypeface(getRobotoTypeface(getApplicationContext()));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                                try {
                                    flashImage.setClipToOutline(true);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    Log.e("splash_url", "resourse start image: " + image);
                                    // The dialog is shown only from Picasso's success callback, so
                                    // a failed image load means it never appears.
                                    Picasso.get().load(image).into(flashImage,
                                            new Callback() {

                                                @Override
                                                public void onError(Exception e) {
                                                    Log.e("splash_url", "resourse failed");
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    try {
                                                        Log.e("splash_url", "resourse ready");
                                                        try {
                                                            // Three package groups accept different home tabs:
                                                            // four packages show it on newHome or
                                                            // dietListFragment, one on newHome or babyLed, all
                                                            // others only on newHome. The tab is checked in both
                                                            // the bottom bar and the side menu, and the activity
                                                            // must not be paused. If the user has left the home
                                                            // tab by the time the image arrives, the dialog is
                                                            // built but not shown.
                                                            if ((getPackageName().equals("academy.learn.piano") ||
                                                                    getPackageName().equals("learn.crafts.diy.arts") ||
                                                                    getPackageName().equals("meditate.sleep.relax.app") ||
                                                                    getPackageName().equals("animedrawing.tutorial.stepbystep")) && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked()) && (!isActivityPaused(MainActivity.this))) {

                                                                splashDialog.show();
                                                            } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                                                                if ((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.babyLed || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.babyLed).isChecked()) && (!isActivityPaused(MainActivity.this))) {

                                                                    splashDialog.show();
                                                                }
                                                            } else if ((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked()) && (!isActivityPaused(MainActivity.this))) {

                                                                splashDialog.show();
                                                            }
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }

                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }


                                                    // Tracked after the show attempt, including when the
                                                    // tab check kept the dialog hidden.
                                                    try {
                                                        ApiClient.trackEvent("Splash dialog shown", message, "AppVersion: "
                                                                + apiClient.appVersion, false);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }

                                                }
                                            });
                                    Log.e("splash_url", "resourse end after image ");

                                    // Closing cancels the dialog without adding the message to
                                    // messageSplash, so the same message can be picked on a later
                                    // start.
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                splashDialog.cancel();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                ApiClient.trackEvent("Splash dialog Cancelled", message, "AppVersion: "
                                                        + apiClient.appVersion, false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                    // Shared by the image and the button. It first appends the
                                    // message to messageSplash so it is skipped next time unless
                                    // unlimited, then acts on type: "display" only closes; "url"
                                    // sends deeplink.example URLs through handleDeepLink and then
                                    // also offers the URL to ACTION_VIEW; "inapp" rewrites the
                                    // alternate scheme and routes deeplink.example fragments
                                    // through handleDeepLink. Any other type leaves the dialog
                                    // open.
                                    View.OnClickListener splashClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                prefs.edit().putString("messageSplash",prefs.getString("messageSplash","empty")+" | "+message).apply();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            try {
                                                try {
                                                    ApiClient.trackEvent("Splash dialog clicked", message, "AppVersion: "
                                                            + apiClient.appVersion, false);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                if (type != null && !type.equals("null")&&!type.isEmpty()) {
                                                    if (type.toLowerCase().equals("display")) {
                                                        try {
                                                            splashDialog.cancel();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else if (type.toLowerCase().equals("url")) {
                                                        if(url!=null&&url.contains("deeplink.example")){
                                                            handleDeepLink(url,"",MainActivity.this);
                                                        }
                                                        // This runs even after handleDeepLink above, so a
                                                        // deeplink.example URL is handled by both routes.
                                                        if (url != null && !url.isEmpty()) {
                                                            try {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse(url));
                                                                startActivity(intent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        splashDialog.cancel();
                                                    } else if (type.toLowerCase().equals("inapp")) {
                                                        if (fragment != null && !fragment.isEmpty()) {
                                                            if(fragment.contains("instacam://app")){
                                                                fragment = fragment.replace("instacam://app","deeplink.example");
                                                            }
                                                            // A fragment without the deeplink.example host is
                                                            // not acted on; the dialog just closes.
                                                            if(fragment.contains("deeplink.example")){
                                                                handleDeepLink(fragment,"",MainActivity.this);
                                                            }
                                                            try {
                                                                splashDialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            try {
                                                                splashDialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    flashButton.setOnClickListener(splashClickListener);
                                    flashImage.setOnClickListener(splashClickListener);
                                }catch (Exception ex){
                                    Log.e("splash_url", "resourse error: " + ex.getMessage());
                                    ex.printStackTrace();
                                }

                            }catch (Exception ex){
                                Log.e("splash_url", "resourse error: " + ex.getMessage());
                                ex.printStackTrace();
                            }

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                });


            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Creates a new Typeface from the bundled asset on each call; nothing is cached.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Binds the bottom bar and the side navigation view to the NavHostFragment's controller, hides
     * whichever one the device class does not use, and for three packages replaces both item
     * listeners so the sparkles item opens NewAIActivity instead of navigating. Must run after
     * onCreate has chosen bottomNav and navigationView. If the host fragment is not found,
     * getNavController is called on null and the catch skips the whole setup.
     */
    public void setupNavigation() {
        try {
            Log.d("NavigationCheck", "set up navigation");
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager()
                            .findFragmentById(learn.japanese.language.speak.R.id.main_content_fragment);
            NavigationUI.setupWithNavController(bottomNav, navHostFragment.getNavController());
            NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());
            // Only the unused menu is hidden here; onCreate already made the chosen one visible.
            if (isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNav.setVisibility(View.GONE);
                Log.d("fwefwea", "set up navigation");
            }

            if (getPackageName().equals("beauty.skin.care.app")||getPackageName().equals("com.ixnonor.hairstyles")||getPackageName().equals("men.hairstyle.haircut") ) {
                Log.d("NavigationCheck", "set custom navigation");
                // Returning false for the sparkles item keeps it from becoming the selected item,
                // so the previous tab stays highlighted while NewAIActivity opens. If starting it
                // throws, returning true selects the item without navigating. Other items navigate
                // through navController.
                bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Log.d("NavigationCheck", "clicked item: " + menuItem.getItemId() + " , sparkle id: " + learn.japanese.language.speak.R.id.sparklesFragment);
                        if (menuItem.getItemId() == learn.japanese.language.speak.R.id.sparklesFragment) {
                            try {
                                Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                intent.putExtra("openAIPage", true);
                                startActivity(intent);
                                return false;
                            } catch (Exception e) {
                                Log.d("NavigationCheck", "Error: " + e.getMessage());
                                return true;
                            }
                        } else {
                            NavigationUI.onNavDestinationSelected(menuItem, navController);
                            return true;
                        }

                    }
                });
                // Same handling for the side menu, so tablets behave like phones for the sparkles
                // item.
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Log.d("NavigationCheck", "1.clicked item: " + menuItem.getItemId() + " , sparkle id: " + learn.japanese.language.speak.R.id.sparklesFragment);
                        if (menuItem.getItemId() == learn.japanese.language.speak.R.id.sparklesFragment) {
                            try {
                                Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                intent.putExtra("openAIPage", true);
                                startActivity(intent);
                                return false;
                            } catch (Exception e) {
                                return true;
                            }
                        } else {
                            NavigationUI.onNavDestinationSelected(menuItem, navController);
                            return true;
                        }

                    }
                });
            } else {
                // Default packages keep the listeners installed by setupWithNavController; the
                // bottom bar is bound a second time here, to the navController field.
                Log.d("NavigationCheck", "set default navigation");
                NavigationUI.setupWithNavController(bottomNav, navController);
                NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first product id of the purchase is looked at. For PURCHASED, it is acknowledged if
     * needed; ids containing "premium" but not "article" or "assistant" grant premium, "article"
     * ids record the purchase time and offer a restart to the article page, and "unlockappfull"
     * ids show a welcome and open onboarding. Every non-empty id without "article" then sets
     * premiumapp and tracks a purchase. PENDING only gets an explanatory dialog; other states are
     * ignored.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The acknowledgement result goes to purchasesListener.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchasesListener);
                }
                String id = purchase.getProducts().get(0);
                if (id != null && id.contains("premium") && !id.contains("article") && !id.contains("assistant")) {
                    try {
                        // isPremium is set before the dialog, so a second callback for the same
                        // purchase in this process skips the dialog; the flags below are written
                        // whether or not the dialog was shown.
                        if (!ApiClient.isPremium) {
                            ApiClient.isPremium = true;
                            Dialog d = new AlertDialog.Builder(MainActivity.this)
                                    .setCancelable(false)
                                    .setTitle(learn.japanese.language.speak.R.string.welcome_premium)
                                    .setMessage(learn.japanese.language.speak.R.string.welcome_premium_message)
                                    .setPositiveButton(getString(learn.japanese.language.speak.R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                ApiClient.isPremium = true;
                                                // OK restarts MainActivity over a cleared top; the
                                                // new instance reads premiumapp at the start of
                                                // onCreate and applies the premium theme before
                                                // inflating.
                                                prefs.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();

                                                Intent i = new Intent(MainActivity.this,
                                                        MainActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                i.putExtra("target", "none");
                                                finish();
                                                startActivity(i);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .create();
                            d.show();
                        }
                        ApiClient.isPremium = true;
                        prefs.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (id != null && id.contains("article")) {
                    // The purchase time is formatted in local time with the pattern yyyy-MM-dd
                    // HH:mm:ss and the default locale.
                    prefs.edit().putString("articlePurchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            .format(new Date(purchase.getPurchaseTime()))).apply();
                    String title, message;
                    title = getString(learn.japanese.language.speak.R.string.congrats);
                    message = getString(learn.japanese.language.speak.R.string.all_articles_unlocked);
                    Dialog d = new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(
                                    message
                                    )
                            .setPositiveButton(getString(learn.japanese.language.speak.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(MainActivity.this,
                                                SplashScreen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.putExtra("target", "none");
                                        // The link extra carries the /PageArticle path, which
                                        // MainActivity's onCreate routes to the articleRead tab.
                                        i.putExtra("link", "deeplink.example/PageArticle");
                                        finish();
                                        startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create();
                    d.show();
                } else if (id != null && id.contains("unlockappfull")) {

                    // Reached only by ids without "premium" and without "article"; the default
                    // consumable id launched by the purchase buttons lands here. premiumapp for it
                    // is set by the block below.
                    String title, message;
                    title = getString(learn.japanese.language.speak.R.string.welcome_premium);
                    message = getString(learn.japanese.language.speak.R.string.welcome_premium_message);
                    Dialog d = new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(
                                    message
                                    )
                            .setPositiveButton(getString(learn.japanese.language.speak.R.string.ok_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        Intent i = new Intent(MainActivity.this,
                                                OnBoardingMainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.putExtra("target", "none");
                                        finish();
                                        startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create();
                    d.show();
                }
                // Also covers ids no branch matched, such as a premium id containing "assistant":
                // such an id still gets premiumapp and a purchase event here.
                if(id!=null && !id.isEmpty()&&!id.contains("article")){
                    try{
                        ApiClient.isPremium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        ApiClient.trackEvent("Premium purchased",ApiClient.countryCode, "PREMIUM", false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // The OK button only closes the dialog; once the purchase turns PURCHASED,
                // queryPurchases on a later start picks it up if its id contains "premium".
                Dialog d = new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(learn.japanese.language.speak.R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                d.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when an active, connected network exists; if the check itself throws, it
     * returns true, so callers still attempt network work.
     */
    public boolean isNetworkAvailable(Context context) {
        try {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Requests one interstitial unless adLoaded says one is already held. Success stores the ad on
     * this instance and sets adLoaded; failure clears the ad and adLoaded, so the next call
     * requests again. adLoaded is static while the ad is per instance, so a later instance in the
     * same process skips the request until setAdLoaded(false) is called.
     */
    public void loadInterstitialAd() {

        try {
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, getResources().getString(learn.japanese.language.speak.R.string.interstitial_ad_id), adRequest,
                        new InterstitialAdLoadCallback() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("showads", loadAdError.toString());
                                setInterstitialAd(MainActivity.this, null);
                                adLoaded = false;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                setInterstitialAd(MainActivity.this, interstitialAd);
                                adLoaded = true;
                                Log.i("showads", "onAdLoaded");
                            }
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Non-cancelable exit prompt: Exit closes the whole task stack with finishAffinity, or just
     * this activity if that throws; Cancel closes the dialog.
     */
    public void confirmExit(){
        try {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(learn.japanese.language.speak.R.string.sure_to_exit)
                    .setPositiveButton(getString(learn.japanese.language.speak.R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                finishAffinity();
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(learn.japanese.language.speak.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .create();
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For non-premium users only: logs the impression to analytics and the tracker, then builds
     * the offer dialog whose two purchase cards both launch the consumable product stored under
     * fullAppConsumable_premiumId. The dialog is shown only when ApiClient.premiumPrice is
     * non-empty and not "0", which loadPremiumPrice fills after billing connects; otherwise it is
     * built and logged but never shown. A dismissal without a purchase click logs
     * fullAppPopupDismissed.
     */
    public void showPremiumDialog(){

        Log.e("secondmain", "showing premium options");
        if (!ApiClient.isPremium) {
            try {
                // One-element array so the anonymous click listeners can set it and the dismiss
                // listener can read it.
                boolean[] purchaseClicked = {false};
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("premiumDialogMainActivity", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ApiClient.trackEvent("premium_iap", "premium dialog shown", " Country- " + ApiClient.countryCode, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.setContentView(learn.japanese.language.speak.R.layout.flash_dialog_premium);
                CardView buyPremium, rateApp;
                buyPremium = dialog.findViewById(learn.japanese.language.speak.R.id.premiumcardview);
                rateApp = dialog.findViewById(learn.japanese.language.speak.R.id.premiumcardImage);
                CardView buyPremiumOTP = dialog.findViewById(learn.japanese.language.speak.R.id.maincardview);


                TextView textFlash = dialog.findViewById(learn.japanese.language.speak.R.id.textFlash);
                textFlash.setTypeface(getRobotoTypeface(this));
                TextView textFlash2 = dialog.findViewById(learn.japanese.language.speak.R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // Texts are composed from string resources joined with a newline or a space.
                textFlash2.setText(getResources().getString(learn.japanese.language.speak.R.string.and_all_other_premium_features) + "\n" + getResources().getString(learn.japanese.language.speak.R.string.for_seven_days));

                TextView textView = dialog.findViewById(learn.japanese.language.speak.R.id.textView);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                textView.setText(getResources().getString(learn.japanese.language.speak.R.string.get_gold) + " " + getResources().getString(learn.japanese.language.speak.R.string.for_seven_days));

                TextView tvOff = dialog.findViewById(learn.japanese.language.speak.R.id.topchiptext);
                tvOff.setTypeface(getRobotoTypeface(this));

                TextView textPrice = dialog.findViewById(learn.japanese.language.speak.R.id.textPrice);
                textPrice.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));
                TextView textPriceOff = dialog.findViewById(learn.japanese.language.speak.R.id.textPriceOFF);
                textPriceOff.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // Adds strike-through to the old-price text while keeping the view's existing
                // paint flags.
                textPriceOff.setPaintFlags(textPriceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                ((TextView) dialog.findViewById(learn.japanese.language.speak.R.id.textPriceOFFpercentage)).setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));


                buyPremium.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            purchaseClicked[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                            mFirebaseAnalytics.logEvent("FullAppConsumableDoneClicked", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Each card dismisses the dialog after launching the purchase, and
                            // purchaseClicked keeps that dismissal from being logged as declined.
                            PurchaseLauncher bm = new PurchaseLauncher(MainActivity.this, MainActivity.this);
                            bm.launchPurchase(getSharedPreferences(getPackageName(), 0).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                buyPremiumOTP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            purchaseClicked[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                            mFirebaseAnalytics.logEvent("FullAppConsumableDoneClicked", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            PurchaseLauncher bm = new PurchaseLauncher(MainActivity.this, MainActivity.this);
                            bm.launchPurchase(getSharedPreferences(getPackageName(), 0).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (ApiClient.premiumPrice != null && !ApiClient.premiumPrice.isEmpty() && !ApiClient.premiumPrice.equals("0")) {
                    dialog.show();
                }

                // Set after show(); it still fires for the dismiss that follows, including those
                // from the purchase cards.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            if (!purchaseClicked[0]) {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                mFirebaseAnalytics.logEvent("fullAppPopupDismissed", bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps the base context with the stored languageset (default "en") before any resources are
     * read, so every string in this activity follows that language. The wrap and the super call
     * share one try, so if reading preferences or wrapping throws, super.attachBaseContext is
     * skipped.
     */
    @Override
    protected void attachBaseContext(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String languageToSwitchTo = prefs.getString("languageset","en");
            Locale localeToSwitchTo = new Locale(languageToSwitchTo);
            super.attachBaseContext(LocaleContextWrapper.wrap(context,localeToSwitchTo));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records BuyPremiumIntentMainActivity as the purchase source and opens OnBoardingMainActivity
     * with the fromCardView extra.
     */
    void openOnboarding(String purchasePackage){
        try{
            getSharedPreferences(getPackageName(),0).edit().putString("PremiumBuyFrom","BuyPremiumIntentMainActivity").apply();
            Intent onBoardingIntent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            onBoardingIntent.putExtra("fromCardView", "fromCardView");
            startActivity(onBoardingIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts like openArticle but without the premium and push checks: the counter before the
     * increment decides interstitialPending, then 10 ms later SecondMainActivity opens in video
     * mode with code and name. value travels as the boolean "tag" extra, and "sliding" is always
     * the string "true" whatever the argument. Example: counter 3 gives pending false and becomes
     * 4.
     */
    public void openVideoList(String code, String name, boolean value, boolean sliding) {
        try {
            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + name);

            try {
                if (articleOpenCount % 3 != 0) {
                    try {
                        interstitialPending = true;
                        Random r = new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    interstitialPending = false;
                }

                articleOpenCount++;
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Must be called on a looper thread, since the Handler binds to the caller's looper.
            new Handler().postDelayed(
                    pendingRunnable = new Runnable() {
                        public void run() {
                            Log.d("showads", "on going to video list page ");
                            try {
                                Intent myIntent = new Intent(MainActivity.this,
                                        SecondMainActivity.class);

                                myIntent.putExtra("videofragment", true);
                                myIntent.putExtra("code", code);
                                myIntent.putExtra("name", name);
                                myIntent.putExtra("sliding", "true");
                                myIntent.putExtra("tag", value);
                                startActivity(myIntent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }, 10);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Changes the app locale only when the current primary locale is English and differs from the
     * target. API 33 and later use LocaleManager's per-app locales; older versions update the
     * Resources configuration in place. Example: current en-US, target fr, switched; current de,
     * target fr, left alone; current en, target en, left alone.
     */
    public void setAppLocale(Context context, Locale targetLocale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale currentLocale = null;

            currentLocale = getPrimaryLocale(configuration);


            if (currentLocale != null && !currentLocale.equals(targetLocale) &&
                    currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {

                // Locale.setDefault changes the process-wide default, which affects every later
                // default-locale formatting, such as the date seeds in this class.
                Locale.setDefault(targetLocale);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                    if (localeManager != null) {
                        localeManager.setApplicationLocales(new LocaleList(targetLocale));
                    }
                } else {
                    Configuration newConfig = new Configuration(configuration);
                    newConfig.setLocales(new LocaleList(targetLocale));
                    resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the lifetime product id from lifeTime_premiumId (with a built-in default), publishes
     * it as ApiClient.premiumProductId, and queries its details. On code 0 (OK) the formatted
     * price goes to ApiClient.premiumPrice and the monthlyPrice key, and the micros amount to
     * premiumPriceMicros and price_macro. It needs a connected client, so onCreate calls it from
     * onBillingSetupFinished; showPremiumDialog reads the price set here.
     */
    public void loadPremiumPrice(){
        try {
            ApiClient.premiumProductId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");
            ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(ApiClient.premiumProductId)
                            .setProductType("inapp")
                            .build());


            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();

            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == 0) {

                            for (ProductDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                                    String priceCodeAlphabeticVal = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    String sku = skuDetails.getProductId();

                                    // Micros are the price times one million, so a price of 4.99
                                    // gives "4990000".
                                    String priceVal = String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    // Only the requested id is stored, even though the loop walks
                                    // every returned product.
                                    if (sku.equals(ApiClient.premiumProductId)) {
                                        ApiClient.premiumPrice = priceCodeAlphabeticVal;

                                        prefs.edit().putString("monthlyPrice", priceCodeAlphabeticVal).apply();
                                        ApiClient.premiumPriceMicros = priceVal;

                                        prefs.edit().putString("price_macro", priceVal).apply();
                                    }

                                }
                            }
                        }

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes through; request code 167 from the update flow gets no special handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set on the first back press at the root tab of the first two groups and never reset: that
     * press posts confirmExit, and later presses on the root reach the direct confirmExit branch.
     * Both paths show the same prompt.
     */
    boolean exitAttempted = false;

    /**
     * Keeps back presses within the main tabs: each package group has a root tab (dietListFragment
     * for four packages, newTrackHomeFragment for the rest). Back on a listed secondary tab
     * selects and navigates to the root, back on the root asks to exit, and anything else uses the
     * default handling. Any exception, including findItem returning null for a removed item, ends
     * in super.onBackPressed.
     */
    @Override
    public void onBackPressed(){
        try{
            Log.d("backitem","inside top exitAttempeted : "+ exitAttempted);
            if((getPackageName().equals("academy.learn.piano") ||
                    getPackageName().equals("learn.crafts.diy.arts") ||
                    getPackageName().equals("meditate.sleep.relax.app") ||
                    getPackageName().equals("animedrawing.tutorial.stepbystep"))){
                // The side menu is queried even on phones; on tablets it is the menu items were
                // removed from, so a removed id makes findItem return null and isChecked throw,
                // which sends this press to the default handling.
                if(((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment) ||(getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked()))&&!exitAttempted){
                    Log.d("backitem","inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        public void run() {

                            try {
                                confirmExit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    try {
                        // Posted with a 1 ms delay, so the prompt appears after this back event
                        // has finished rather than inside it.
                        new Handler().postDelayed(pendingRunnable, 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.articleRead) || (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.communityFragment) || (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome) || (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.settingsFragment2)||(getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.articleRead).isChecked()) || (getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.communityFragment).isChecked()) || (getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked()) || (getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.settingsFragment2).isChecked())){
                    Log.d("backitem","inside second");
                    // Both menus are updated and the controller navigates explicitly, so the
                    // highlighted item and the shown destination stay in step.
                    bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.dietListFragment);
                    getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).setChecked(true);
                    navController.navigate(learn.japanese.language.speak.R.id.dietListFragment,null);
                }else if((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment)|| getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked()){
                    Log.d("backitem","inside fourth");
                    try {
                        confirmExit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d("backitem","inside third");
                    super.onBackPressed();
                }
            }else if (((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newTrackHomeFragment) || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).isChecked()) && !exitAttempted){
                Log.d("backitem","inside first");
                exitAttempted = true;
                pendingRunnable = new Runnable() {
                    public void run() {

                        try {
                            confirmExit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                try {
                    new Handler().postDelayed(pendingRunnable, 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (getPackageName().equals("baby.led.weaning.cookbook") && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.babyLed || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.babyLed).isChecked())){
                Log.d("backitem","inside second baby");
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.newTrackHomeFragment);
                getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.newTrackHomeFragment,null);
            }else if (getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.onBoardingMainActivity) != null && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.onBoardingMainActivity || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.onBoardingMainActivity).isChecked())){
                Log.d("backitem","inside second");
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.newTrackHomeFragment);
                getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.newTrackHomeFragment,null);
            }else if(bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked()){
                Log.d("backitem","inside second");
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.newTrackHomeFragment);
                getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.newTrackHomeFragment,null);
            }else if((bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newTrackHomeFragment)|| getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).isChecked()){
                Log.d("backitem","inside fourth");
                try {
                    confirmExit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Log.d("backitem","inside third");
                super.onBackPressed();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("backitem","inside catch: "+e.getMessage());
            super.onBackPressed();
        }

    }
    /**
     * Runs only for configuration changes this activity handles itself. It re-inflates the main
     * layout and re-reads is_phone; the menu choice and setupNavigation from onCreate are not
     * repeated here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(learn.japanese.language.speak.R.layout.activity_main_fragmented);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            isPhone = getResources().getBoolean(learn.japanese.language.speak.R.bool.is_phone);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView. It follows premiumapp
        // as stored at this moment; the consumable expiry check further down changes that flag
        // only for the next start.
        try {
            if(getSharedPreferences(getPackageName(),0).getBoolean("premiumapp",false)) {
                setTheme(learn.japanese.language.speak.R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String languageToLoad = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);
            // English skips setAppLocale; other languages go through it, where the switch only
            // happens when the current locale is English.
            if (!languageToLoad.equals("en")) {
                setAppLocale(this,locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);

        setContentView(learn.japanese.language.speak.R.layout.activity_main_fragmented);


        try {


            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;

            // versionCode is the int field of PackageInfo. The update check is skipped once
            // handleUpdateInfo has stored this exact code. Example: stored 41 and installed 42
            // runs the check; after an update is offered for 42, 42 is stored and later starts
            // skip it.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("updateVersionCode", 0) != versionCode) {
                updateManager = AppUpdateManagerFactory.create(MainActivity.this);
                updateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(versionCode, appUpdateInfo));
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try{
            // Cleared on every start.
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumFromSettings", false).apply();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs once per install: the flag defaults to true and is cleared first. Users without any
        // of the four purchase flags get newAssistantParameter; purchasers get
        // assistantNewPremium.
        if(getSharedPreferences(getPackageName(), 0).getBoolean("makeOldUserPurchaseCheck",true)){
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("makeOldUserPurchaseCheck",false).apply();
            if(!getSharedPreferences(getPackageName(), 0).getBoolean("purchased",false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed",false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed",false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp",false)){
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("newAssistantParameter",true).apply();
            }else{
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("assistantNewPremium",true).apply();
            }
        }



        try {
            isPhone = getResources().getBoolean(learn.japanese.language.speak.R.bool.is_phone);
        }catch (Exception e){
            e.printStackTrace();
        }


        // initAds runs on its own thread and loadInterstitialAd is called right away without
        // waiting for it.
        try {

            new Thread(this::initAds).start();

            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {
            Log.d("notifyreceive",getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("notifyreceive","abc"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The seven-day full-app purchase stays active for a week from its purchase date
        try {
            // Days are whole days by integer division. Example: bought 6 days 23 hours ago gives
            // 6, so both flags stay on; at 7 days 0 hours both are cleared. Clearing premiumapp
            // here is undone when queryPurchases later reports a product whose id contains
            // "premium".
            String PurchaseDate = getSharedPreferences(getPackageName(), 0).getString("fullAppConsumablePurchaseDate", "");
            if (!PurchaseDate.equals("")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // An unparseable date throws ParseException, and the flags keep their values.
                Date parsedDate = dateFormat.parse(PurchaseDate);
                long diff = System.currentTimeMillis() - (parsedDate != null ? parsedDate.getTime() : 0);
                long days = diff / 1000 / 60 / 60 / 24;
                long minutes = diff / (60 * 1000);
                if (days < 7) {
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumapp", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumapp", false).apply();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Asked once; the Settings toggle marks it not yet asked when notifications go back on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("NotifyPermissionAsked", false)) {
                // The flag is written before the launch, so the prompt is not repeated on a later
                // start whatever the user chooses.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("NotifyPermissionAsked", true).apply();
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each scheduler guards itself with its own preference flag, so all three run on every
            // start without duplicating work.
            scheduleNewPremiumNotify();
            schedulePremiumEveningNotify();
            scheduleStreakNotify();
            // premiumTaken mirrors the four purchase flags as they stand now.
            if (getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false)) {
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumTaken", true).apply();

            } else {
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumTaken", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the open count saved by a promoOneTime link. Example: the link arrives with
        // appOpenedtime 7, which is parked in TempAppOpenedtime while appOpenedtime is forced to
        // 1; the restarted instance copies 7 back and clears the temp value, and the increment
        // further down makes it 8.
        if (getSharedPreferences(getPackageName(), 0).getInt("TempAppOpenedtime", 0) != 0) {
            Log.d("deeplinkCheck","fromPromoOneTime- appOpenedTime "+getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));
            int tempAppOpenedCount = getSharedPreferences(getPackageName(), 0).getInt("TempAppOpenedtime", 1);
            getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime", tempAppOpenedCount).apply();
            getSharedPreferences(getPackageName(), 0).edit().putInt("TempAppOpenedtime", 0).apply();
        }
        // Only the path of the data URI is used; the host is logged but not checked.
        if(getIntent().getData()!=null){
            Uri uri = getIntent().getData();
            String path = uri.getPath();
            String host = uri.getHost();

            Log.d("deeplinkCheck","host: "+host + " , path: "+uri.getPath());
            if (path != null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck","deeplink path matches: ");
                // Forcing appOpenedtime to 1 makes this launch count as an early open. finish()
                // does not stop this onCreate: the rest of it still runs on this instance, where
                // the increment below takes the count to 2, so its offer check (count below 3) can
                // pass.
                int appOpenedCount = getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 1);
                getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime", 1).apply();
                getSharedPreferences(getPackageName(), 0).edit().putInt("TempAppOpenedtime", appOpenedCount).apply();

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("fromPromoOneTime", true);
                startActivity(intent);
                finish();
            }
            else if (path != null && path.equals("/privacyPage")) {
                Log.d("deeplinkCheck","deeplink path matches: ");
                Intent newIntent = new Intent(MainActivity.this, PrivacyAndTerms.class);
                newIntent.putExtra("privacy", "privacy");
                startActivity(newIntent);
            }

        }

        Log.d("deeplinkCheck","appOpenedtime "+getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));
        try {
            // enterFreeOnboarding marks appOpened; the two fromEnterPremium extras each log one
            // analytics event tagged with their source.
            if(getIntent().getBooleanExtra("enterFreeOnboarding",false)){
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            }
            if(getIntent().getBooleanExtra("fromEnterPremiumIntro",false)){
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", Locale.getDefault().getLanguage());
                    bundle.putString("fromEnterPremium", "Intro");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage","fromEnterPremiumIntro");
            }if(getIntent().getBooleanExtra("fromEnterPremiumHome",false)){
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", Locale.getDefault().getLanguage());
                    bundle.putString("fromEnterPremium", "Home");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage","fromEnterPremiumHome");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Cancels pending work under three tags every time this screen is created.
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Looked up from the fragment container; a failure leaves navController null.
            navController = Navigation.findNavController(this, learn.japanese.language.speak.R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("isphone", "" + getResources().getBoolean(learn.japanese.language.speak.R.bool.is_phone));
        // Tablets get a drawer toggle bound to the drawer layout, with no toolbar.
        if (!isPhone) {
            drawerLayout = findViewById(learn.japanese.language.speak.R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    null,
                    learn.japanese.language.speak.R.string.navigation_drawer_open, learn.japanese.language.speak.R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        try {
            // Stays 0 for nine listed packages; every other package draws 0, 1 or 2 anew on each
            // start, so the premium menu below is picked on about two starts in three for a
            // non-premium user there.
            int selectedNavFragment = 0;

            if (!getPackageName().equals("academy.learn.piano") &&
                    !getPackageName().equals("learn.crafts.diy.arts") &&
                    !getPackageName().equals("meditate.sleep.relax.app") &&
                    !getPackageName().equals("animedrawing.tutorial.stepbystep") &&
                    !getPackageName().equals("baby.led.weaning.cookbook")&&
                    !getPackageName().equals("learn.all.anime.drawing")&&
                    !getPackageName().equals("com.ixnonor.hairstyles")&&
                    !getPackageName().equals("men.hairstyle.haircut")&&
                    !getPackageName().equals("beauty.skin.care.app")
            ) {
                Random rand = new Random();
                selectedNavFragment = rand.nextInt(3);
            }

            // Non-premium users on a random non-zero pick get the premium navigation layout
            if (!getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false) && selectedNavFragment != 0) {

                // The premium bars become the menu; the package and default bars are hidden for
                // the device class in use.
                bottomNav = findViewById(learn.japanese.language.speak.R.id.nav_view_premium);
                navigationView = findViewById(learn.japanese.language.speak.R.id.navigation_view_premium);
                Log.d("fwefwea", "when premium isPhone: " + isPhone);

                if (isPhone) {
                    bottomNav.setVisibility(View.VISIBLE);
                } else {
                    navigationView.setVisibility(View.VISIBLE);
                }


                try {
                    if (isPhone) {
                        BottomNavigationView bottomNavigationView = findViewById(learn.japanese.language.speak.R.id.nav_view_keto);
                        bottomNavigationView.setVisibility(View.GONE);
                        bottomNavigationView = findViewById(learn.japanese.language.speak.R.id.nav_view);
                        bottomNavigationView.setVisibility(View.GONE);
                    } else {
                        NavigationView navigationView1 = findViewById(learn.japanese.language.speak.R.id.navigation_view_keto);
                        navigationView1.setVisibility(View.GONE);
                        navigationView1 = findViewById(learn.japanese.language.speak.R.id.navigation_view);
                        navigationView1.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Four packages use their own bars and drop the community item unless
                // showNewAndHot is stored true.
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNav = findViewById(learn.japanese.language.speak.R.id.nav_view_athul);
                        navigationView = findViewById(learn.japanese.language.speak.R.id.navigation_view_athul);

                        if (isPhone) {
                            bottomNav.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                        if (!getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("showNewAndHot",false)) {
                            (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.communityFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                    // One package uses its own bars; babyLed is removed for any language other
                    // than English, and the community item unless showNewAndHot is stored true.
                    bottomNav = findViewById(learn.japanese.language.speak.R.id.nav_view_baby);
                    navigationView = findViewById(learn.japanese.language.speak.R.id.navigation_view_baby);

                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    if(!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                        (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.babyLed);
                    }
                    if (!getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("showNewAndHot",false)) {
                        (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.communityFragment);
                    }
                    Log.d("fwefwea", "babyled view");
                } else if (getPackageName().equals("learn.all.anime.drawing")||getPackageName().equals("beauty.skin.care.app")||getPackageName().equals("com.ixnonor.hairstyles")||getPackageName().equals("men.hairstyle.haircut")) {
                    // Four packages use the sparkle bars, with no item removed in this branch.
                    bottomNav = findViewById(learn.japanese.language.speak.R.id.nav_view_sparkle);
                    navigationView = findViewById(learn.japanese.language.speak.R.id.navigation_view_sparkle);

                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    Log.d("itemName", "bottom navigation view");
                    Log.d("fwefwea", "babyled view");
                } else {
                    // All other packages use the keto bars.
                    bottomNav = findViewById(learn.japanese.language.speak.R.id.nav_view_keto);
                    navigationView = findViewById(learn.japanese.language.speak.R.id.navigation_view_keto);

                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    if (!getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("showNewAndHot",false)) {
                        (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.communityFragment);
                    }
                    Log.d("fwefwea", "keto view");
                }

                // The default bar is hidden on every non-premium path, and the community removal
                // is repeated for all packages; removing an id that is already gone does nothing.
                try {
                    if (isPhone) {
                        BottomNavigationView bottomNavigationView = findViewById(learn.japanese.language.speak.R.id.nav_view);
                        bottomNavigationView.setVisibility(View.GONE);
                    } else {
                        NavigationView navigationView1 = findViewById(learn.japanese.language.speak.R.id.navigation_view);
                        navigationView1.setVisibility(View.GONE);
                    }
                    if (!getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("showNewAndHot",false)) {
                        (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.communityFragment);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // Binding happens after the bars are chosen, since setupNavigation uses bottomNav and
            // navigationView.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The search item is kept only for three package names.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.searchFragment2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Four packages open on dietListFragment and lose the newTrackHomeFragment item; one
            // package opens on babyLed. For the rest, the course item stays only if courseLangs
            // contains the current language. courseLangs is written by fetchCourseVisibility later
            // in this onCreate, so this reflects the previous start's fetch. Example: courseLangs
            // "" with language "en" removes the item.
            if ((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep"))) {
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.dietListFragment);
                getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).setChecked(true);
                (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.newTrackHomeFragment);
                navController.navigate(learn.japanese.language.speak.R.id.dietListFragment,null);
            } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                Log.d("fwefwea", "babyled");
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.babyLed);
                getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.babyLed).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.babyLed,null);
            } else if(!getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("courseLangs","").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"))){
                (isPhone ?bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.dietListFragment);
            }
            Log.d("OpeningPage",""+getIntent().getBooleanExtra("showCalorieTracker",false));
            // showCalorieTracker opens NewAIActivity on top of this screen.
            if(getIntent().getBooleanExtra("showCalorieTracker",false)){
                try {
                    Log.d("OpeningPage","main actviity");
                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                    intent.putExtra("openAIPage", true);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            // The app-events logger records that this screen was reached.
            AppEventsLogger.newLogger(this).logEvent("Reached_Mainactivity");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Applies to every non-English language and to every listed package whatever the language:
        // the search item is removed, and articleRead is removed unless the package and language
        // pair is one of the exceptions in the switch below.
        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en") || getPackageName().equals("com.recipes.cookingvideos") || getPackageName().equals("learn.instruments.free") || getPackageName().equals("korean.skin.care.face.routine") || getPackageName().equals("rstream.scarf.hijabs") || getPackageName().equals("learn.languages.free") || getPackageName().equals("songs.music.videos.stream") || getPackageName().equals("live.stream.games.esports") || getPackageName().equals("gameplay.guides.reviews.tips") || getPackageName().equals("sing.songs.learn.singing") || getPackageName().equals("violin.learning.lessons.beginners") || getPackageName().equals("comics.manga.reviews.toon") || getPackageName().equals("men.grooming.tips.skincare") || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps") || getPackageName().equals("learn.drawing.tattoos") || getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps") || getPackageName().equals("diy.recycled.craft.ideas") || getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("watch.memes.funny.videos") || getPackageName().equals("book.summaries.read.novel") || getPackageName().equals("draw.anime.girl.ideas") || getPackageName().equals("car.racing.videos.bike") || getPackageName().equals("learn.draw.princess.step") || getPackageName().equals("speak.learn.french.apps") || getPackageName().equals("guided.meditation.for.work") || getPackageName().equals("app.guided.meditation.focus") || getPackageName().equals("com.ixnonor.booksummaries") || getPackageName().equals("speak.learn.korean.apps") || getPackageName().equals("ketorecipes.vegetarian") || getPackageName().equals("learn.magic.tricks") || getPackageName().equals("learn.japanese.language.speak")  || getPackageName().equals("salad.recipes.weightloss") || getPackageName().equals("yoga.weightloss.workout") || getPackageName().equals("funny.animal.videos") || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training") || getPackageName().equals("kitty.funny.cat.videos")|| getPackageName().equals("dance.weightloss.workout") || getPackageName().equals("learn.english.speaking.today") || getPackageName().equals("tasty.cake.recipe.book") || getPackageName().equals("dance.workouts.cardio.aerobic") || getPackageName().equals("low.carb.weightloss.plan")|| getPackageName().equals("aerobics.workout.weightloss") || getPackageName().equals("workout.for.women.female.fitness") || getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea") || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise") || getPackageName().equals("summaries.self.help.books") || getPackageName().equals("comics.toon.superheros.daily") || getPackageName().equals("draw.glow.mandalas") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("com.ixnonor.lifehacks")
        ) {
            try {
                (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.searchFragment2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Two packages keep articleRead for a few languages each; the default case removes
                // it. Example: the first package with "fr" keeps the item, with "de" loses it.
                switch (getPackageName()) {
                    case "com.ixnonor.ketorecipes":
                        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar") || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru") || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr") || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es") || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                        } else {
                            (isPhone ?bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.articleRead);
                        }
                        break;
                    case "learn.all.anime.drawing":
                        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar") || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th") || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        } else {
                            (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.articleRead);
                        }
                        break;
                    default:
                        (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.articleRead);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The grouping item is kept only when groupingDatas parses and has a non-empty
            // home.groups array; an empty value, a missing key or an empty array removes it. A
            // value that does not parse throws before any removal, so the item stays. The data
            // comes from fetchGroupings on an earlier start.
            if(getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("groupingDatas","").equals("")){
                (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.groupingFragment);
            } else{
                JSONObject jObj = new JSONObject(getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("groupingDatas",""));
                if (jObj.has("home")) {
                    JSONObject homeObj = jObj.getJSONObject("home");
                    if (homeObj.has("groups")) {
                        JSONArray groups = homeObj.getJSONArray("groups");
                        if(groups.length()<=0){
                            (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.groupingFragment);
                        }
                    }else{
                        (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.groupingFragment);
                    }
                }else{
                    (isPhone ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(learn.japanese.language.speak.R.id.groupingFragment);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // fromCourseSelect selects and opens the course tab in both menus.
        if(getIntent().getBooleanExtra("fromCourseSelect",false)) {
            bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.dietListFragment);
            navController.navigate(learn.japanese.language.speak.R.id.dietListFragment,null);
            navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).setChecked(true);
            navController.navigate(learn.japanese.language.speak.R.id.dietListFragment,null);
            Log.d("afawefaw","inside bottom");
        }

        try {
            // Three launch extras force showIntro back on, so the offer check below can pass even
            // after an earlier instance cleared the static flag.
            if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false)){
                showIntro = true;
            }
            if(getIntent().getBooleanExtra("fromOneTimeArticle",false)){
                showIntro = true;
            }
            if(getIntent().getBooleanExtra("fromPromoOneTime",false)){
                showIntro = true;
            }
            // Counts every start; the offer check below and the onboarding check at the end read
            // the incremented value.
            getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime",getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime",0)+1).apply();
            // Offer conditions: showIntro, a connection, introductoryshow stored true, and no
            // premiumapp flag.
            if(showIntro && isNetworkAvailable(this)&& getSharedPreferences(getPackageName(), 0).getBoolean("introductoryshow",false)&&!getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false))
            {
                Log.d("calendartime", "morning data is " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime",0)+" the data : "+ getString(learn.japanese.language.speak.R.string.premium_discount));


                // After the offer finishes, MainActivity restarts on a cleared task, and this
                // instance finishes in the finally block even if the restart throws.
                OneTimeOffer.FinishListener onFinish = new OneTimeOffer.FinishListener() {
                    @Override
                    public void onFinish(Context context) {
                        try{
                            Intent restartIntent = new Intent(context, MainActivity.class);
                            restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(restartIntent);
                        }catch (Exception e){
                            e.printStackTrace();
                        } finally {
                            MainActivity.this.finish();

                        }
                    }
                };

                // Schedules a daily repeating broadcast to sendNotification with request code 106,
                // only when notifications are allowed. The first trigger time is the current
                // moment, so the first broadcast is due immediately and then about every 24 hours.
                // FLAG_UPDATE_CURRENT with the same request code reuses the same PendingIntent, so
                // a repeat call replaces the earlier alarm rather than adding one.
                PremiumOneTime.NotificationListener sendOneTimeNotification = new PremiumOneTime.NotificationListener() {
                    @Override
                    public void scheduleNotification() {
                        try {


                            Log.d("calendartime", "sendOneTimeNotification is inside listener " );
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                Calendar morning = Calendar.getInstance();
                                Log.d("calendartime", "morning " + morning.getTimeInMillis() + " , " + morning.getTime()
                                );
                                Intent intent = new Intent(MainActivity.this, sendNotification.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                am.setRepeating(AlarmManager.RTC_WAKEUP, morning.getTimeInMillis(),
                                        AlarmManager.INTERVAL_DAY, pendingIntent);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                try {
                    // One-time offer on the first two opens and on the fifth
                    if(getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) < 3 || getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) == 5) {
                        Log.d("deeplinkCheck","fromPromoOneTime- ontop appOpenedTime "+getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));
                        Intent startIntent = new Intent(MainActivity.this, MainActivity.class);
                        // The manager is initialised with this package and the notification and
                        // finish listeners before PremiumOneTime starts; the packageId extra is a
                        // fixed string, not this package.
                        OneTimeOfferManager offerManager = new OneTimeOfferManager();

                        offerManager.init(getPackageName(),sendOneTimeNotification,MainActivity.this, onFinish);
                        Intent oneTimeIntent = new Intent(MainActivity.this, PremiumOneTime.class);
                        oneTimeIntent.putExtra("packageId","keto.weightloss.diet.plan");
                        if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false))
                            oneTimeIntent.putExtra("fromOneTimeNotifiacation", true);
                        if(getIntent().getBooleanExtra("fromOneTimeArticle",false))
                            oneTimeIntent.putExtra("fromOneTimeArticle", true);
                        startActivity(oneTimeIntent);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            mFirebaseAnalytics.logEvent("oneTimeNotificationOpened", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (
                Exception e){
            e.printStackTrace();
        }

        try {
            // Once introductoryshow is stored, showIntro is cleared after the check above, so
            // later instances in this process skip the offer unless launched with one of the three
            // extras.
            if(getSharedPreferences(getPackageName(), 0).getBoolean("introductoryshow", false)) {
                showIntro = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }






        currentPackage = getPackageName();



        try {

            // A present extra with a null value makes deepLink null, which the routing checks
            // below allow for.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
            Log.d("shareitems",deepLink+" is link ");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("tag")) {
                String tag = getIntent().getStringExtra("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // prefs is usable from here on; the billing, fetch and subscription code below reads
            // it.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            // Pending purchases are enabled, and this activity receives purchase updates through
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            // Connects asynchronously. On code 0 (OK) the owned purchases and the lifetime price
            // are queried; onBillingServiceDisconnected does nothing.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {


                        try {
                            queryPurchases();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            loadPremiumPrice();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker mTracker = null;
        try {
            // The application object is cast to AnalyticsApplication for its tracker; a failure
            // leaves the tracker null, which is still passed to ApiClient.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Built only when absent, while init runs on every onCreate in its own try.
            if (apiClient == null) {
                apiClient = new ApiClient(this, mTracker, firebaseAnalytics);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            apiClient.init();
        } catch (
                Exception e) {
            e.printStackTrace();
        }






        try {
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Course visibility is fetched at most once per calendar day while a stored copy
            // exists, or right away when none is stored; groupings are fetched on every online
            // start. Both store results for the next start's menu decisions.
            if (isNetworkAvailable(this)) {
                if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                    Date currentTime = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String today = formatter.format(currentTime);
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "").equals(today)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", today).apply();
                        fetchCourseVisibility();
                    }
                } else {
                    fetchCourseVisibility();
                }
                fetchGroupings();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (isNetworkAvailable(this)) {
                // Only one package fetches the other app's language list.
                if (getPackageName().equals("learn.dance.move.step")) {
                    fetchAerobicLanguages();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Topic subscriptions happen once per install, guarded by subscribed: the shared
            // topics, a package_language topic also recorded in subscribedTopic, a sim_ topic
            // built from ApiClient.countryCode, and ApiClient.extraTopic; the bare package topic
            // is left. A later language change does not resubscribe here. Example: language "fr"
            // subscribes to "<package>_fr".
            if (!Boolean.valueOf
                    (prefs.getBoolean("subscribed", false))) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", (getPackageName() + "_" + prefs.getString("languageset", "en"))).apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());
                String topic = "sim_" + ApiClient.countryCode;
                FirebaseMessaging.getInstance().subscribeToTopic(topic);

                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putBoolean("subscribed", true);
                prefEditor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(ApiClient.extraTopic));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Also called here without waiting for the connection; the call from
            // onBillingSetupFinished repeats it once the client is ready.
            queryPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            ApiClient.trackEvent("Main Activity","started", "", true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if( getIntent().getStringExtra("home") != null){
                String home = getIntent().getStringExtra("home");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Routes the launch link by substring, first match wins, so order matters: "/articles"
            // is tested before "/article/". Example: "deeplink.example/article/42" passes the
            // earlier checks and opens article 42 with push true.
            if (deepLink!=null && deepLink.contains("/articles")){
                openArticle("",true);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("notificationArticlesOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deepLink!=null && deepLink.contains("/courses/")){
                // Course links open the course tab only when the current language has courses;
                // otherwise they open the home tab.
                if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs","").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"))) {
                    bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.dietListFragment);
                    navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).setChecked(true);
                    navController.navigate(learn.japanese.language.speak.R.id.dietListFragment,null);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("notificationCourseOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(learn.japanese.language.speak.R.id.newTrackHomeFragment,null);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("notificationHomePageOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }else if (deepLink!=null && deepLink.contains("/homePage")) {
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.newTrackHomeFragment,null);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("notificationHomePageOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deepLink!=null && deepLink.contains("/PageArticle")) {
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.articleRead);
                navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.articleRead).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.articleRead,null);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("notificationArticlPageOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deepLink!=null && deepLink.contains("/fullAppConsumable")){
                // Shows the consumable offer dialog, which stays hidden while no price is known.
                showPremiumDialog();
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("fullAppConsumableDeeplink", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if(deepLink!=null && deepLink.contains("/article/")) {

                String[] mSplitString;
                String id = "";
                try {
                    // Everything after the first "article/" is the id, including further segments:
                    // ".../article/42/title" gives "42/title", whereas handleDeepLink keeps only
                    // "42".
                    mSplitString = deepLink.split("article/");
                    id = mSplitString[1];
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(id==null||id.isEmpty()) {
                    openArticle( "",true);
                }else{
                    openArticle(id,true);
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("notificationArticleOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(deepLink!=null && deepLink.contains("/hotAndNew")) {
                try{
                    Intent intent = new Intent(MainActivity.this,CommunityActivity.class);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(deepLink!=null&&!deepLink.isEmpty()&&deepLink.contains("deeplink.example")) {
                if(deepLink.contains("/tags")){
                    // The tag is everything after "/tags/", URL-decoded; a link containing "/tags"
                    // but not "/tags/" throws on the index and the outer catch skips the rest of
                    // the routing.
                    String encodedTag = deepLink.split("/tags/")[1];
                    final String finalTag = URLDecoder.decode(encodedTag);
                    showInterstitialThen(finalTag,finalTag,true,true);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("notificationTagsOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(deepLink.contains("/category")){
                    // Only the first segment after /category/ is used, decoded and passed as tag
                    // and title.
                    String encodedCategory = deepLink.split("/category/")[1].split("/")[0];
                    final String finalCat = URLDecoder.decode(encodedCategory);
                    showInterstitialThen(finalCat,finalCat,false,true);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("notificationCategoryOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(deepLink.contains("/video")) {
                    // The decoded remainder goes to BannerItem.setVideoData, and the player screen
                    // gets the code, title and channel that item then returns.
                    String videoColumnCode = deepLink.split("/video/")[1];
                    final String finalCode = URLDecoder.decode(videoColumnCode);
                    try {
                        BannerItem item = new BannerItem();
                        item.setVideoData(finalCode);
                        Intent myIntent = new Intent(MainActivity.this, SecondMainActivity.class);
                        myIntent.putExtra("playerfragment", true);
                        myIntent.putExtra("code", item.getCode());

                        myIntent.putExtra("title", item.getTitle());
                        myIntent.putExtra("channel", item.getChannel());
                        startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    // Other host links go through handleDeepLink with "push" as the title, which
                    // the web-view branches then show as their title.
                    handleDeepLink(deepLink, "push", MainActivity.this);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("notificationDeeplinkOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }else if(deepLink!=null&&deepLink.contains("http://recipes.example/openurl2/")) {
                // Links in the legacy web form without the host are handled here only for the
                // openurl2 path.
                handleDeepLink(deepLink,"",MainActivity.this);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("notificationDeeplinkOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Log.d("total_appload",getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getInt("total_appload",1) + "");
            // Skipped for launches from the one-time notification, on the second open, and
            // whenever a deep link is present. Example: total_appload 6, no purchase flags and
            // showSevenDayFullAppConsumable true gives 6 % 3 = 0, so the offer dialog is shown; 7
            // takes the splash path.
            if (!getIntent().getBooleanExtra("fromOneTimeNotifiacation",false) && getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) != 2 && (deepLink==null||deepLink.isEmpty())) {
                // Every third load non-premium users see the seven-day offer instead of the splash dialog
                if((getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("purchased", false)
                        || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                        || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                        || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false)
                        || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("total_appload",1)%3!=0)
                        || !getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("showSevenDayFullAppConsumable",true)){
                    try {
                        String packageName = getPackageName();
                        switch (packageName) {
                            case "academy.learn.piano":
                            case "learn.crafts.diy.arts":
                            case "meditate.sleep.relax.app":
                            case "animedrawing.tutorial.stepbystep":
                                // SplashTask starts only while splashShown is false and a home tab
                                // of the package group is selected right now; otherwise this
                                // instance starts no splash, and a later one may.
                                if (!splashShown && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.dietListFragment || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.dietListFragment).isChecked())) {
                                    new SplashTask().execute();
                                    splashShown = true;
                                }
                                break;
                            case "baby.led.weaning.cookbook":
                                if (!splashShown && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.babyLed || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked() || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.babyLed).isChecked())) {
                                    new SplashTask().execute();
                                    splashShown = true;
                                }
                                break;
                            default:
                                if (!splashShown && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.newHome || getNavView(MainActivity.this).getMenu().findItem(learn.japanese.language.speak.R.id.newHome).isChecked())) {
                                    new SplashTask().execute();
                                    splashShown = true;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("fullAppPopupShowed", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // showPremiumDialog only shows the dialog when ApiClient.premiumPrice is
                    // already set, for example by a price query earlier in this process.
                    showPremiumDialog();
                }


            } else {
                Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String dialogContent = "";
            if(getIntent().getStringExtra("fromCardView")!=null){
                dialogContent = getIntent().getStringExtra("fromCardView");
            }
            // An onboarding premium page opens on even open counts above 2 (4, 6, 8 and so on) or
            // when the launch carries fromCardView "fromCardNotifyPremium", for users without
            // purchase flags who did not arrive on the article-page link.
            if ((getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) > 2 && getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) % 2 == 0)|| dialogContent.equals("fromCardNotifyPremium")) {
                if ((!getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("purchased", false)) && (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)) && (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)) && (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false)) && !deepLink.contains("/PageArticle")
                        ) {

                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = manager.getSimCountryIso();
                    Intent onBoardingIntent = new Intent(MainActivity.this, OnBoardingMainActivity.class);

                    // The SIM country is matched by substring against a comma-separated code list;
                    // an empty country string is contained in any string, so devices without a SIM
                    // country take this branch. Here the three variants are drawn one in three
                    // each; in the other branch the draw is 0 to 4, so its last variant is picked
                    // three times in five.
                    if("us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro".contains(countryCodeValue)){
                        Random rand = new Random();
                        int selectedPremiumPopup = rand.nextInt(3);
                        if(selectedPremiumPopup==0){
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom","PremiumBuyFromOpenApp").apply();
                            onBoardingIntent.putExtra("fromCardView", "fromCardRibson");
                        }else if(selectedPremiumPopup ==1){
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom","PremiumBuyFromNotifyPremium").apply();
                            onBoardingIntent.putExtra("fromCardView", "fromCardNotifyPremium");
                        }else{
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom","PremiumBuyFromRibson").apply();
                            onBoardingIntent.putExtra("fromCardView", "fromCardView");
                        }
                    }else{
                        Random rand = new Random();
                        int selectedPremiumPopup = rand.nextInt(5);
                        if(selectedPremiumPopup==0){
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom","PremiumBuyFromRibson").apply();
                            onBoardingIntent.putExtra("fromCardView", "fromCardRibson");

                        }else if(selectedPremiumPopup ==1){
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom","PremiumBuyFromNotifyPremium").apply();
                            onBoardingIntent.putExtra("fromCardView", "fromCardView");
                        }else{
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom","PremiumBuyFromOpenApp").apply();
                            onBoardingIntent.putExtra("fromCardView", "fromCardNotifyPremium");
                        }

                    }
                    startActivity(onBoardingIntent);
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    protected void onDestroy() {
        try {
            destroyed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Closes the client's database; each new instance builds its own ApiClient in
            // onCreate.
            apiClient.db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Resets the static session counter to 1 whenever this activity is destroyed.
            SessionState.counter = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Marked paused after super.onPause; an open splash dialog is dismissed and is not
            // shown again on resume.
            activityPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (splashDialog != null) {
                if (splashDialog.isShowing()) {
                    splashDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            // Streak milestone dialog, except for four packages: streakIncreased is consumed on
            // the first resume after it is set, and a dialog only appears when VideoStreakCount is
            // exactly a milestone day. Example: streak 7 is index 4, titled "Lucky Streak
            // Symphony" with image "5.png"; streak 8 clears the flag and shows nothing.
            if(!getPackageName().equals("academy.learn.piano") &&
                    !getPackageName().equals("learn.crafts.diy.arts") &&
                    !getPackageName().equals("meditate.sleep.relax.app") &&
                    !getPackageName().equals("animedrawing.tutorial.stepbystep"))
            {
                if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("streakIncreased",false)){
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("streakIncreased",false).apply();
                    int currentStreak = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount",0);
                    // The two lists are parallel: the title at each index belongs to the day count
                    // at the same index, and the image name is index + 1.
                    List<Integer> streakDayList = Arrays.asList(1, 2,3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
                    List<String> streakTitleList = Arrays.asList("Radiant Beginnings",
                            "Joyful Success Duet",
                            "Triumphant Harmony",
                            "Ascending Bliss",
                            "Lucky Streak Symphony",
                            "Perfect Ten Euphoria",
                            "Marvelous Month Milestone",
                            "Fortune Flourish Fiesta",
                            "Endurance Odyssey of Joy",
                            "Quarter Quest Jubilation",
                            "Century of Cheerful Dedication",
                            "Half-Year Heroic Highs",
                            "Tenacious Trail of Happiness",
                            "Triple Century Jubilance",
                            "Yearlong Victory Voyage");
                    if(streakDayList.contains(currentStreak)){
                        int index = streakDayList.indexOf(currentStreak);
                        String streakTitle = streakTitleList.get(index);
                        String imageName = (index+1)+".png";
                        Dialog streakDialog = new StreakDialog(MainActivity.this,MainActivity.this,streakTitle,currentStreak,imageName);
                        streakDialog.create();
                        streakDialog.show();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isPhone = getResources().getBoolean(learn.japanese.language.speak.R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the onboarding item is the selected one on return, selection and destination are
            // reset to newHome; the null check guards menus that lack that item.
            if(navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.onBoardingMainActivity) != null && (bottomNav.getSelectedItemId() == learn.japanese.language.speak.R.id.onBoardingMainActivity || navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.onBoardingMainActivity).isChecked())){
                bottomNav.setSelectedItemId(learn.japanese.language.speak.R.id.newHome);
                navigationView.getMenu().findItem(learn.japanese.language.speak.R.id.newHome).setChecked(true);
                navController.navigate(learn.japanese.language.speak.R.id.newHome,null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // showPremium is a one-shot request: it is cleared first, then the onboarding purchase
            // screen opens.
            if(prefs.getBoolean("showPremium",false)){
                prefs.edit().putBoolean("showPremium",false).apply();
                try {
                    openOnboarding(ApiClient.premiumProductId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Cleared before super.onResume.
            activityPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        try {
            // Only when onCreate created the update manager; a running immediate update is
            // resumed.
            if (updateManager != null) {
                updateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> handleUpdateResume(appUpdateInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests the course list with apiClient's extra parameters and stores the raw response as
     * courseVisibility, from which courseLangs is derived for onCreate's course-tab check on the
     * next start. Example: a response "[]" stores courseLangs "", so the next start removes the
     * course item. HTTP failures change nothing, and a body that is not a JSON array throws after
     * courseVisibility is stored, so the old courseLangs remains.
     */
    public void fetchCourseVisibility() {
        try {
            String baseUrl = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list";

            String url = baseUrl + apiClient.getExtraParams(this);
            url = url + "&appname=list";

            Log.d("afwefawe", "courses: " + url);
            apiClient.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String val = new String(response);
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("courseVisibility", val).apply();
                        // The list is asked for this language: it has courses when the list is not empty
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("courseLangs", new JSONArray(val).length() > 0 ? getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en") : "").apply();
                        Log.d("afwefawe", "data is: " + val);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** GroupingFragment's request for the More Apps groups, stored as it stores them, so the tab shows on a later start. */
    public void fetchGroupings() {
        // Stores the raw body on any success without checking it; a body that does not parse makes
        // onCreate's grouping check throw, which keeps the item. Failures keep the previous value.
        try {
            String url = "https://forking.example/apps-grouping-console/get-apps-api.php" + apiClient.getQueryParams(this);
            apiClient.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("groupingDatas", new String(responseBody)).apply();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads owned one-time products from the billing client. Each PURCHASED purchase whose first
     * product id contains "premium" sets premiumapp, purchased and ApiClient.isPremium; unlike
     * handlePurchase, ids with "article" or "assistant" are not excluded. The welcome-back dialog,
     * which restarts through SplashScreen, is built only when isPremium was false and
     * premiumrestart is already stored true. A premium-user event is tracked once per purchase in
     * the list, whatever its state or product.
     */
    private void queryPurchases() {
        try {


            boolean[] isPurchased = {false};

            // Needs billingClient built; onCreate calls this twice, once directly and once from
            // onBillingSetupFinished.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            for (Purchase purchase : purchases) {
                                String productId = purchase.getProducts().get(0);

                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (productId != null && !productId.isEmpty() && productId.contains("premium")) {
                                        try {
                                            isPurchased[0] = true;
                                            MainActivity.this.prefs.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
                                            if (!ApiClient.isPremium) {
                                                ApiClient.isPremium = true;
                                                if (prefs.getBoolean("premiumrestart", false)) {
                                                    try {
                                                        prefs.edit().putBoolean("premiumrestart", true).apply();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    Dialog d = new AlertDialog.Builder(MainActivity.this)
                                                            .setCancelable(true)
                                                            .setTitle(getString(learn.japanese.language.speak.R.string.welcome_premium_back))
                                                            .setMessage(getString(learn.japanese.language.speak.R.string.welcome_premium_message))
                                                            .setPositiveButton(getString(learn.japanese.language.speak.R.string.ok_button), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        Intent i = new Intent(MainActivity.this,
                                                                                SplashScreen.class);
                                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        i.putExtra("target", "none");
                                                                        MainActivity.this.finish();
                                                                        startActivity(i);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .create();
                                                    d.show();
                                                }
                                            }
                                            ApiClient.isPremium = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                                try {
                                    ApiClient.trackEvent("Premium user open the app", ApiClient.countryCode, "PREMIUM", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        } catch (
                Exception e) {
            e.printStackTrace();
        }


    }






    /**
     * Static setters for the ad flags, so code outside this activity can reset whether an ad is
     * held or has been shown.
     */
    public static void setAdLoaded(boolean b) {

        adLoaded = b;
    }

    public static void setAdsShown(boolean b) {
        adsShown = b;
    }

}
