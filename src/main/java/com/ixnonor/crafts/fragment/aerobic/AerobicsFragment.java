/*
 * Shows a home page bundled with the app in a WebView once a network connection is confirmed. At
 * the same time it fetches a category list from a remote endpoint and stores one randomly chosen
 * category in shared preferences. onViewCreated colours the status bar and calls loadIfConnected,
 * which either runs setupWebView or shows a modal no-connection dialog. That dialog's Retry button
 * repeats the same check, and its Cancel button finishes the host activity. setupWebView builds
 * the page URL from the asset path, ApiClient query parameters, a fixed app name and an optional
 * dark-mode flag, then sets caching from the MainActivity refresh flag.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import org.json.JSONArray;

import id.ApiClient;

import learn.japanese.language.speak.R;

import webclient.HomeWebViewClient;

public class AerobicsFragment extends Fragment {
    /**
     * Looked up in setupWebView, so it stays null until a load has run while connected.
     */
    WebView webView;

    ApiClient apiClient;
    /**
     * Base asset page; setupWebView appends its query parameters to this field itself rather than
     * to a local copy.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    HomeWebViewClient webViewClient;
    SharedPreferences prefs = null;

    /**
     * Builds a dialog the user cannot cancel, so Retry or Cancel must be chosen. Retry checks
     * connectivity again and either loads the page or builds and shows a new dialog of the same
     * kind. Cancel casts the given context to Activity and finishes it. The method returns null if
     * building the dialog throws.
     */
    private AlertDialog buildNoConnectionDialog(final Context context,
                                                final View view) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context))
                                    setupWebView(view);
                                else
                                    buildNoConnectionDialog(context, view).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                try {
                                    ((Activity)context).finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Reached only after a connectivity check has passed, either from loadIfConnected or from the
     * dialog's Retry button.
     */
    private void setupWebView(View view) {
        try {
            webView = view.findViewById(R.id.newHome_webView);

            try {
                // Reuses the host MainActivity's client. If the host is not a MainActivity (the
                // cast throws) or its client is null, a new ApiClient is built with null extra
                // arguments.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null)
                    apiClient = new ApiClient(getActivity(), null, null);
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }

            url = url + apiClient.getQueryParams(getActivity());
            url = url + "&appname=aerobics.workout.weightloss";
            try {
                // Masking uiMode keeps only the night bits. Only UI_MODE_NIGHT_YES adds the dark
                // flag; NIGHT_NO and UNDEFINED leave the URL unchanged.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;

                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        url = url + "&dark";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Preferences file named after the package; it is handed to the web client.
            prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                // The local page needs JavaScript and DOM storage. A failure here is logged and
                // loading continues.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Load from the network once when the activity asks for it, otherwise prefer the cache
            try {
                // forceRefresh is a one-shot flag. LOAD_DEFAULT applies normal cache rules for
                // this load, and the flag is cleared so later setups go back to cache-first. If
                // the host is not a MainActivity, the catch chooses cache-first.
                if (((MainActivity) getActivity()).forceRefresh) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).forceRefresh = false;
                } else
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopena", "url: " + url);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

            // The category request reuses the same ApiClient and runs independently of the page
            // load; its result goes only into preferences.
            fetchRandomCategory("https://content.example/videos_api/cdn/" + "aerobics.workout.weightloss" + "?versionCode=" + ApiClient.versionCode + apiClient.getExtraParams(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle event = new Bundle();

            // The analytics event carries the saved language code, or en when none is set. This
            // block runs even if the WebView setup above threw.
            event.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", event);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aerobic, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void fetchRandomCategory(String uri) {
        try {
            // Asynchronous GET; the result arrives later in the handler below, after this method
            // has returned.
            AsyncHttpClient client = apiClient.getHttpClient();
            client.get(getContext(), uri, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String data = new String(responseBody);
                        JSONArray categoriesArray = new JSONArray(data);
                        try {
                            // Picks an index in [0, length); with 5 categories the index is 0 to
                            // 4. For an empty array nextInt throws and the fallback reads index 0,
                            // which also throws. The outer catch then handles it and the stored
                            // category is left unchanged.
                            int randomCategoryIndex = new Random().nextInt(categoriesArray.length());
                            String category = categoriesArray.getJSONObject(randomCategoryIndex).getString("category");
                            // Stored under randomAerobicCategory with apply(), which writes in the
                            // background and overwrites any earlier value.
                            sharedPreferences.edit().putString("randomAerobicCategory", category).apply();
                        } catch (Exception e) {
                            String category = categoriesArray.getJSONObject(0).getString("category");
                            sharedPreferences.edit().putString("randomAerobicCategory", category).apply();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect; the
        // bar is coloured before loading starts.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);
        loadIfConnected(getContext(), view);
    }

    /**
     * Returns true only when an active network exists and is connected. If the lookup itself
     * throws, the initial true is returned.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = true;
        try {
            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo network = connManager.getActiveNetworkInfo();

            if (network != null && network.isConnected())
                isNetworkAvailable = true;
            else
                isNetworkAvailable = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }

    /**
     * Entry point from onViewCreated: with no connection it shows the retry dialog instead of
     * loading.
     */
    public void loadIfConnected(final Context context, final View view) {
        try {
            if (isNetworkAvailable(context))
                setupWebView(view);
            else
                buildNoConnectionDialog(context, view).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
