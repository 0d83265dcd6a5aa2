/*
 * Adds only a stored appName to HomeWebViewClient; all page handling comes from the parent. The
 * name sits in a package-private field that other code in appgrouping can read.
 */
package appgrouping;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import webclient.HomeWebViewClient;

/**
 * The WebViewClient of an app's home page (OtherAppsActivity): its links become the app's screens
 * as on the bundled home pages.
 */
public class NewHomeViewClient extends HomeWebViewClient {

    String appName;

    public NewHomeViewClient(Context context, Activity activity, SharedPreferences preferences, String appName) {
        super(context, activity, preferences);
        this.appName = appName;
    }
}
