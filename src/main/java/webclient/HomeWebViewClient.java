/*
 * Intercepts every navigation in the WebView through both shouldOverrideUrlLoading overloads, the
 * request-based one and the string one, and sends both to openLink. openLink decides from the URL
 * alone. Asset URLs stay in the WebView, deep links are decoded and routed into the app, and every
 * other URL is handed away. The boolean returned tells the WebView whether it should skip loading
 * the URL itself.
 */
package webclient;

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
 * WebViewClient of the bundled home pages (onboarding/newhome.html, babyled/index.html). Links
 * between the bundled pages load in the WebView; every other link is handed to the app: in
 * MainActivity through handleDeepLink, in any other host by starting MainActivity with the link
 * (deep links) or by opening it outside the app.
 */
public class HomeWebViewClient extends WebViewClient {

    Context context;
    Activity activity;
    SharedPreferences prefs;

    public HomeWebViewClient(Context context, Activity activity, SharedPreferences prefs) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openLink(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(url);
    }

    /**
     * Returns false for the bundled pages, so the WebView loads them itself, and true for links
     * the app took over.
     */
    boolean openLink(String url) {
        // A null URL also returns false and is left to the WebView.
        if (url == null || url.startsWith("file:///android_asset/")) {
            return false;
        }
        String link = url;
        // The check is a substring test, so these markers count wherever they appear in the URL,
        // including inside its query.
        boolean deepLink = url.contains("deeplink.example") || url.contains("deeplink://app") || url.contains("http://recipes.example/");
        if (deepLink) {
            // The WebView hands links over percent-encoded; deep links carry plain category names
            link = Uri.decode(url);
        }
        try {
            // Inside MainActivity every link, deep or not, goes to handleDeepLink with an empty
            // second argument.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).handleDeepLink(link, "", activity);
            } else if (deepLink) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("link", link);
                context.startActivity(intent);
            } else {
                MainActivity.openUrl(link, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This returns true even after an exception, so a failed hand-off leaves the WebView on
        // its current page.
        return true;
    }
}
