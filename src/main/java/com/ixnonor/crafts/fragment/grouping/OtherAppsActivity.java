/*
 * Shows a bundled HTML page in a WebView. Its URL carries the client's query parameters, the app
 * name from the launching intent, and a dark-mode flag. onCreate opens the package-named
 * preferences, builds an ApiClient, finds the WebView and calls loadPageOrShowDialog. That method
 * loads the page only when a network connection is reported; otherwise it shows a dialog to retry
 * or finish the activity. Page events go to a NewHomeViewClient that receives this activity, the
 * preferences and the app name.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import appgrouping.NewHomeViewClient;

import id.ApiClient;

import learn.japanese.language.speak.R;

public class OtherAppsActivity extends AppCompatActivity {

    ApiClient dataSource;

    WebView webView;

    /**
     * Address of a page packaged in the app's assets; loadWebPage appends parameters to this
     * field.
     */
    String url = "file:///android_asset/onboarding/newhome.html";

    SharedPreferences preferences = null;

    /**
     * Non-cancelable dialog. Retry loads the page if a connection is now reported, or else builds
     * and shows another copy of this dialog. Cancel finishes the context cast to an Activity.
     * Returns null if building fails.
     */
    private AlertDialog createNoConnectionDialog(Context context) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,  int id) {

                                    try {
                                        if (isNetworkAvailable(context)) {
                                            loadWebPage();
                                        } else {
                                            createNoConnectionDialog(context).show();
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }).setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,  int id) {
                                    try{
                                        ((Activity)context).finish();
                                    }catch(Exception e){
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
     * True only with an active, connected network; the flag starts true, so it stays true if the
     * lookup throws.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo ==  null || !networkInfo.isConnected()) {
                isAvailable = false;
            }
            return isAvailable;
        }catch(Exception e){
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Called from onCreate; the page is not loaded at all until a connection is reported.
     */
    public void loadPageOrShowDialog(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebPage();
            } else {
                AlertDialog dialog=createNoConnectionDialog(context);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadWebPage() {

        try {

            // A missing extra gives null, which the concatenation below writes as "&appname=null".
            final String appName=getIntent().getStringExtra("appName");

            NewHomeViewClient newHomeViewClient = new NewHomeViewClient(this, this,preferences,appName);

            String queryParams = dataSource.getQueryParams(this);
            url = url + queryParams;

            // Example: query parameters Q and app name X give the asset path followed by
            // Q&appname=X, with &dark added after that in night mode.
            url = url + "&appname=" + appName;

            try {
                int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                // Only UI_MODE_NIGHT_YES adds the flag; UI_MODE_NIGHT_NO and
                // UI_MODE_NIGHT_UNDEFINED leave the URL unchanged.
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url = url + "&dark";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("fafewa", url);

            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Uses cached resources whenever they exist, even expired ones, and goes to the
            // network only for what is not cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowContentAccess(true);

            webView.loadUrl(url);
            webView.setWebViewClient(newHomeViewClient);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        // Opened before loadWebPage can run, since the view client is given this object.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        try {
            // If construction throws, dataSource stays null, and loadWebPage then fails at
            // getQueryParams; its catch prints the exception.
            dataSource = new ApiClient(this, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = findViewById(R.id.newHome_webView);

        loadPageOrShowDialog(this);
    }
}
