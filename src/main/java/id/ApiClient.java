/*
 * Holds process-wide app state in static fields and gives every instance the same lazily created
 * AsyncHttpClient and analytics tracker. A constructor only records the context, replaces the
 * shared tracker when it gets a non-null one, and opens a LocalStore. init must run with a real
 * context before the static fields hold real values, since they start as empty strings, zero and
 * false. getQueryParams and getExtraParams build a query suffix from the package name, the saved
 * language and versionCode, so before init that suffix carries versionCode 0.
 */
package id;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's shared client state: the query parameters every content request carries, the HTTP
 * client, the local store and the analytics tracker.
 */
public class ApiClient {

    public static String countryCode = "";
    public static int versionCode = 0;
    public static String defaultTitle = "";
    public static boolean isPremium = false;
    public static String premiumProductId = "";
    public static String premiumPrice = "";
    public static String premiumPriceMicros = "";
    public static String extraTopic = "";
    /**
     * Starts as null rather than an empty string.
     */
    public static String gridSetting = null;
    // label naming where tracked events come from
    public static String tracker = "app";

    private static Tracker gaTracker;
    /**
     * This field is static, so every ApiClient shares one client and its settings, such as the
     * proxy and retries. That includes the short-lived instances Http creates.
     */
    private static AsyncHttpClient httpClient;

    Context context;
    FirebaseAnalytics firebaseAnalytics;
    public LocalStore db;
    public String appVersion = "";

    public ApiClient(Context context, Tracker tracker, FirebaseAnalytics firebaseAnalytics) {
        this.context = context;
        this.firebaseAnalytics = firebaseAnalytics;
        // A null tracker keeps whatever tracker an earlier instance registered.
        if (tracker != null) {
            gaTracker = tracker;
        }
        // Each instance opens its own helper over the same database file.
        db = new LocalStore(context);
    }

    public void init() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If this lookup fails, versionCode keeps its previous value, which is 0 on a first
            // run, and extraTopic then ends in "_v0".
            versionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A failure here leaves countryCode as it was.
            countryCode = manager.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        defaultTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // For example, package a.b with versionCode 12 gives "a.b_v12".
        extraTopic = context.getPackageName() + "_v" + versionCode;
        isPremium = prefs.getBoolean("premiumapp", false);
    }

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }

    // "?appname=...&lang=...&versionCode=..." for a URL without a query
    public String getQueryParams(Context context) {
        // substring(1) drops the leading '&' so that the string can start with '?'. For example,
        // "&appname=a.b&lang=en&versionCode=12" becomes "?appname=a.b&lang=en&versionCode=12".
        return "?" + getExtraParams(context).substring(1);
    }

    // the same parameters for a URL that already has a query
    public String getExtraParams(Context context) {
        // Reads the same preferences file as init, which is named after the package, and falls
        // back to "en" when no language was saved.
        String lang = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("languageset", "en");
        return "&appname=" + context.getPackageName() + "&lang=" + lang + "&versionCode=" + versionCode;
    }

    // whenUnknown is the answer when connectivity cannot be queried
    public static boolean hasNetwork(Context context, boolean whenUnknown) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // When there is no active network the result is false; only an exception falls through
            // to whenUnknown.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whenUnknown;
    }

    public static void trackEvent(String category, String action, String label, boolean nonInteraction) {
        // Events are dropped silently until some constructor has received a non-null tracker.
        if (gaTracker == null) {
            return;
        }
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setNonInteraction(nonInteraction)
                .build());
    }
}
