package appgrouping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * The WebViewClient of an app's home page (OtherAppsActivity). A tapped deep link becomes the
 * app's screen: MainActivity handles it directly when it hosts the page, else it is started with
 * the link. Store links open outside; other pages load in the WebView.
 */
public class NewHomeViewClient extends WebViewClient {

    Context context;
    Activity activity;
    SharedPreferences preferences;
    String appName;

    public NewHomeViewClient(Context context, Activity activity, SharedPreferences preferences, String appName) {
        this.context = context;
        this.activity = activity;
        this.preferences = preferences;
        this.appName = appName;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openLink(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(url);
    }

    boolean openLink(String url) {
        try {
            // the same spelling MainActivity.handleDeepLink accepts
            String link = url.replace("deeplink://app", "deeplink.example");
            if (link.contains("deeplink.example")) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).handleDeepLink(link, appName, activity);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("link", link);
                    activity.startActivity(intent);
                }
                return true;
            }
            if (url.startsWith("market://") || url.contains("play.google.com/store")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
