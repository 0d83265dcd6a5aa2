/*
 * Shows a local HTML home page in a WebView, loading it only when the device reports a network and
 * otherwise offering a retry dialog. onViewCreated colours the status bar and sets up the
 * assistant image and voice button. It then calls loadHome, which either runs initWebView or shows
 * createRetryDialog. The dialog's Retry button checks again and reopens the same dialog until a
 * network is found. initWebView builds the page URL from ApiClient query params plus a dark-mode
 * flag, picks a cache mode from MainActivity.forceRefresh, and loads the page. It then calls
 * fetchRandomCategory, which saves one random "category" from a JSON array into preferences. The
 * "showAssistant" preference, read in two places, decides whether the assistant image may appear.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import id.ApiClient;

import java.util.Random;

import learn.japanese.language.speak.R;

import org.json.JSONArray;

import webclient.HomeWebViewClient;

public class BabyLed extends Fragment {

    WebView webView;
    HomeWebViewClient webViewClient;
    ImageView assistantImageView;
    public FloatingActionButton voiceFab;

    /**
     * Starting value only; initWebView rebuilds it with query params before anything loads it.
     */
    String homeUrl = "file:///android_asset/babyled/index.html";
    /**
     * Taken from MainActivity when possible, else created in initWebView. fetchRandomCategory uses
     * its HTTP client, so it must be called only after initWebView has set this.
     */
    ApiClient apiClient;

    /**
     * Stays null until onViewCreated, and the scroll listener reads it later.
     */
    SharedPreferences shared = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view=inflater.inflate(R.layout.fragment_new_home, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window=getActivity().getWindow();
        // setStatusBarColor only takes effect while this flag is set on the window. Both calls
        // change the host activity's window, so the blue bar stays after this fragment is gone.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        // Preferences file named after the package. initWebView and fetchRandomCategory open the
        // same file.
        shared = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        assistantImageView = view.findViewById(R.id.assistantImageView);
        try {
            // Defaults to false, so the image stays hidden until the preference is stored as true.
            if (shared.getBoolean("showAssistant" , false)) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The click handler is attached even when the image is hidden; it only matters once the
        // image becomes visible.
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onAssistantClicked(getActivity());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            voiceFab=view.findViewById(R.id.main_fab_voice);
            // Packages whose name contains "kids", or that match the one name given here, hide the
            // voice button; all others show it.
            if (getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook")) {
                voiceFab.hide();
            }
            else {
                voiceFab.show();
            }
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Opens SecondMainActivity with the "searchFragment" flag.
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment",true);
                        getActivity().startActivity(intent);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        loadHome(getContext(), view);
    }

    /**
     * Builds a non-cancelable dialog for a failed home load. Retry checks the network and either
     * builds the page or shows a newly built copy of this dialog, so it repeats until a connection
     * is found. If building throws, this returns null, and the caller's show() then fails inside
     * the caller's own try.
     */
    private AlertDialog createRetryDialog(final Context context, final View view) {
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    initWebView(view);
                                } else {
                                    createRetryDialog(context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        // The navigation and the tab selection both need
                                        // MainActivity as host. Any other host throws
                                        // ClassCastException, which the inner catch swallows, so
                                        // Cancel then only dismisses.
                                        try{

                                            ((MainActivity)getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                            // Selecting the same destination's tab keeps the
                                            // bottom bar in step with the navigation just done.
                                            BottomNavigationView bottomNavigationView = ((MainActivity)getActivity()).findViewById(R.id.nav_view_keto);
                                            bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
            alertDialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Has the same shape as createRetryDialog. Retry opens onboarding with the same
     * "fromRemyAssistant" tag as onAssistantClicked, and Cancel only dismisses.
     */
    private AlertDialog createNoConnectionDialog(final Context context) {
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    try{
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView","fromRemyAssistant");
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    createNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
            alertDialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * True only when an active network reports connected. If the lookup throws, the method returns
     * true, so loading goes ahead anyway.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens onboarding when online; otherwise it offers the no-connection dialog, whose Retry
     * leads to the same place.
     */
    public void onAssistantClicked(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try{
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView","fromRemyAssistant");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                createNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from onViewCreated; the only later path into initWebView is the retry dialog.
     */
    public void loadHome(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                initWebView(view);
            } else {
                createRetryDialog(context, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebView(View view) {
        try {
            webView = view.findViewById(R.id.newHome_webView);

            // Hides the assistant button while scrolling down and shows it again while scrolling up
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        try {
                            // A larger new offset means the content moved down, for example
                            // scrollY 200 after 150, which hides the image.
                            if (scrollY > oldScrollY) {
                                try {
                                    // Hides only when the image is visible, so the slide-out
                                    // animation starts once per hide and not on every scroll step.
                                    if (assistantImageView.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                        assistantImageView.startAnimation(animation);
                                        try {
                                            assistantImageView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (scrollY < oldScrollY) {
                                try {
                                    // On an upward scroll the image returns only if the preference
                                    // allows it; an unchanged scrollY does nothing.
                                    if (shared.getBoolean("showAssistant",false)) {
                                        assistantImageView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A host that is not MainActivity fails the cast, and the catch builds a fresh
                // ApiClient with null arguments, the same as when the host's field is null.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if(apiClient==null){
                    apiClient=new ApiClient(getActivity(),null,null);
                }
            } catch (Exception e) {
                apiClient=new ApiClient(getActivity(),null,null);
            }

            // homeUrl starts again from the asset path each time the view is built, so these params
            // form the page's query string once, and "&dark" below is added after them.
            homeUrl = "file:///android_asset/babyled/index.html" + apiClient.getQueryParams(getActivity());

            try {
                // Masks uiMode down to its night bits before comparing, since uiMode packs other
                // mode fields too.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    // The app is currently running in dark mode
                    homeUrl = homeUrl+"&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Built again on each call, with the same preferences file that onViewCreated opened.
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), shared);
            WebSettings webSettings = webView.getSettings();
            try{
                // DOM storage and JavaScript are both turned on for the page's scripts.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // forceRefresh forces one network-first load and is then reset, so later loads
                // return to cache-first. Hosts other than MainActivity always load cache-first.
                boolean refresh = ((MainActivity) getActivity()).forceRefresh;
                if (refresh) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).forceRefresh = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                // Reached when the host is not MainActivity, which gives the cache-first load the
                // comment above describes.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopenb","url: "+ homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);

            // The category list URL is the "homeurl" string resource, then "?versionCode=" with
            // ApiClient.versionCode, then the client's extra params. The request only runs if
            // everything above succeeded, since any exception skips to the outer catch.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + ApiClient.versionCode + apiClient.getExtraParams(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // logging
        try
        {
            // Outside the main try, so the "newHomeopened" event is logged even when building the
            // page failed; the language falls back to "en".
            Bundle params = new Bundle();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
            String  language = sharedPreferences.getString("languageset", "en");
            params.putString("language", language);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("newHomeopened",params );
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the category list asynchronously and keeps one entry, chosen at random, under
     * "randomCategory". On failure the previously stored value stays.
     */
    void fetchRandomCategory(String url){
        try{
            apiClient.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] response) {
                    try{
                        SharedPreferences shared = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
                        // Uses the platform default charset, which is UTF-8 on Android.
                        String res = new String(response);
                        JSONArray array = new JSONArray(res);
                        try{
                            // nextInt(n) gives 0 to n-1, for example 0 to 4 for five entries. An
                            // empty array makes nextInt(0) throw. The fallback's index 0 then
                            // throws too, and the outer catch leaves the preference unchanged.
                            int randomNum = new Random().nextInt(array.length());

                            String randomCategory = array.getJSONObject(randomNum).getString("category");
                            shared.edit().putString("randomCategory",randomCategory).apply();
                        }catch (Exception e){

                            // Reached when the chosen entry lacks a "category" string, among other
                            // failures; it retries with the first entry.
                            String randomCategory = array.getJSONObject(0).getString("category");
                            shared.edit().putString("randomCategory",randomCategory).apply();
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Network or HTTP errors are ignored, so whatever "randomCategory" held before
                // stays.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
