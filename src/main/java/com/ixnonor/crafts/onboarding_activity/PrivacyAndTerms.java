/*
 * Shows the privacy page or the terms page in a full-screen WebView with JavaScript on. onCreate
 * builds both page addresses from ApiClient query parameters and the app title. It then loads
 * whichever page an intent extra asks for. Each load first checks connectivity. When offline, a
 * non-cancelable dialog offers two choices: retry checks again and either loads the page or shows
 * a new dialog, and cancel finishes the activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import id.ApiClient;
import learn.japanese.language.speak.R;

public class PrivacyAndTerms extends AppCompatActivity {
    /**
     * If building throws, the result is null. Both callers call show inside a try, so that case is
     * only printed and no dialog appears.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final String url, final WebView webView) {

        AlertDialog alertDialog = null;
        try {
            // Not cancelable, so back presses and outside taps do nothing; the user must pick
            // retry or cancel.
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (isOnline(context)) {
                            webView.loadUrl(url);
                        } else {
                            // The pressed dialog closes after its click, so each failed retry
                            // shows a freshly built one.
                            createRetryDialog(PrivacyAndTerms.this, context, url, webView).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel treats the context as an activity and finishes it; the calls made
                    // from onCreate pass this activity.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).create();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;

    }

    /**
     * Online only when an active network exists and is connected. If the lookup throws, it reports
     * online, so the load is still tried.
     */
    public boolean isOnline(Context context) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return !(networkInfo == null || !networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    public void loadPageOrRetry(final WebView webView, final String url, Context context) {
        try {
            Log.d("theur", url);
            if (isOnline(context)) {
                webView.loadUrl(url);
            } else {
                buildNoConnectionDialog(context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the no-connection dialog again when a retry still finds no network.
    static AlertDialog createRetryDialog(PrivacyAndTerms privacyAndTerms, Context context, String url, WebView webView) {
        return privacyAndTerms.buildNoConnectionDialog(context, url, webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_and_terms);

        WebView webView = findViewById(R.id.privacyandtermsWebview);
        Intent intent=getIntent();
        String termsUrl;
        String privacyUrl;
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            // If building the client or its query parameters throws, both addresses fall back to
            // the bare pages with only the title parameter.
            ApiClient apiClient = new ApiClient(this, null, null);
            // The title is joined with '&' after getQueryParams, but with '?' in the fallback, which
            // has no other parameters.
            termsUrl = "https://app.example/wellness/terms.php" + apiClient.getQueryParams(this)+"&apptitle="+getResources().getString(R.string.app_name2);
            privacyUrl = "https://app.example/wellness/privacy.php" + apiClient.getQueryParams(this)+"&apptitle="+getResources().getString(R.string.app_name2);
        } catch (Exception e) {
            termsUrl = "https://app.example/wellness/terms.php"+"?apptitle="+getResources().getString(R.string.app_name2);
            privacyUrl = "https://app.example/wellness/privacy.php"+"?apptitle="+getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }

        // The two extras are checked separately. With both present, the privacy load starts first
        // and the terms load follows in the same WebView. With neither present, nothing is loaded.
        if(intent.getStringExtra("privacy")!=null)
        {
            loadPageOrRetry(webView, privacyUrl, PrivacyAndTerms.this);
        }
        if(intent.getStringExtra("termsofuse")!=null)
        {
            loadPageOrRetry(webView, termsUrl, PrivacyAndTerms.this);
        }
    }
}
