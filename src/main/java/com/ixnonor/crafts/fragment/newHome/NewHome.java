/*
 * Fragment for the home screen: a WebView loads a bundled HTML page with query flags, a floating
 * search button opens search, and an assistant image opens a different screen depending on the
 * app's package name. onViewCreated sets up these views, then calls loadHomeContent.
 * loadHomeContent either runs setupWebView or shows a retry dialog that repeats until the network
 * is back or the user cancels. setupWebView builds the page URL, sets caching, loads the page and
 * then calls fetchHomeData, which saves one random featured category in shared preferences. The
 * fields prefs, fab, assistantImage and serverApi are set during setup and read later by listeners
 * and callbacks, so setup must run before those listeners fire.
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
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import id.ApiClient;

import java.util.Random;

import learn.japanese.language.speak.R;

import org.json.JSONArray;
import org.json.JSONObject;

import webclient.HomeWebViewClient;

public class NewHome extends Fragment {

    /**
     * Replaced with a new client on every setupWebView call, so a retry does not reuse the
     * previous client.
     */
    HomeWebViewClient webViewClient;
    WebView webView;
    /**
     * setupWebView resets this to the same base before appending flags, so repeated loads do not
     * add the same parameters twice.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    /**
     * Starts as the default image view and is switched to a package-specific view in
     * onViewCreated; the scroll listener hides and shows whichever view was chosen.
     */
    ImageView assistantImage;

    /**
     * Assigned in onViewCreated; the scroll listener checks it for null because the view can be
     * scrolled before or without a successful lookup.
     */
    public FloatingActionButton fab;

    /**
     * Null until onViewCreated; it points at the preferences file named after the package, which
     * the click handlers and the scroll listener also read.
     */
    SharedPreferences prefs = null;
    /**
     * Assigned only inside setupWebView; fetchHomeData dereferences it, so calling fetchHomeData
     * first throws inside its own try and is only logged.
     */
    ApiClient serverApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout; attachToRoot is false because the fragment manager attaches the
     * view, and all wiring waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_new_home, container, false);


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // The package checks below are mutually exclusive, so at most one of them replaces this
        // default view.
        assistantImage = view.findViewById(R.id.assistantImageView);
        if(getActivity().getPackageName().equals("com.ixnonor.hairstyles"))
        {
            assistantImage = view.findViewById(R.id.assistantImageViewHair);

        }

        if(getActivity().getPackageName().equals("beauty.skin.care.app"))
        {
            assistantImage = view.findViewById(R.id.assistantImageViewBeauty);

        }

        if(getActivity().getPackageName().equals("learn.all.anime.drawing"))
        {
            assistantImage = view.findViewById(R.id.assistantImageViewAnime);

        }

        // The assistant shows if the showAssistant flag is set, and always for two of the
        // packages; for every other package it depends on the flag alone.
        try {
            if(prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                assistantImage.setVisibility(View.VISIBLE);

            }
            else {
                assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Routes by package name: the anime package opens the generator, two packages open the AI
        // page, and the rest open onboarding or a retry dialog. In each branch the analytics call
        // has its own try, so a logging failure does not stop navigation.
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                    try {
                        Bundle params = new Bundle();
                        // Defaults to "en" when no language has been stored.
                        params.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireActivity()).logEvent("AnimeGeneratorAssistantOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent generatorIntent = new Intent(getActivity(), AnimeGeneratorActivity.class);
                        getActivity().startActivity(generatorIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireActivity()).logEvent("SparkleAssistantOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent aiPageIntent = new Intent(requireActivity(), NewAIActivity.class);
                        // The openAIPage extra is set to true for the AI screen.
                        aiPageIntent.putExtra("openAIPage", true);
                        startActivity(aiPageIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        openOnboardingOrDialog(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try{
            fab = view.findViewById(R.id.main_fab_voice);
            // Uses a substring match, so any package name that contains "kids" hides the search
            // button.
            if(getActivity().getPackageName().contains("kids")) {
                fab.hide();

            }else{
                fab.show();

            }
            fab.setOnClickListener(v -> {
                try {
                    Bundle params = new Bundle();
                    // Reads the same package-named preferences file as the prefs field, so the
                    // stored language is the same one.
                    params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    params.putString("app_id", getContext().getPackageName());
                    FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                    // The searchFragment extra is set to true on the intent.
                    intent.putExtra("searchFragment", true);
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs last because the scroll listener that setupWebView installs uses fab and
        // assistantImage, which are assigned above.
        loadHomeContent(getContext(), view);

    }

    /**
     * Fires an asynchronous GET and returns at once. On success the body is read as a JSON array
     * and the "category" of a random element is stored as randomCategory. For 5 elements,
     * nextInt(5) picks an index from 0 to 4. If the array is empty, nextInt(0) throws, the
     * fallback then tries index 0 and throws again, the outer catch logs it, and nothing is
     * stored. On failure no callback work is done, so any earlier randomCategory stays.
     */
    void fetchHomeData(String url) {
        try {
            serverApi.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {

                        // This local shadows the field but opens the same package-named file.
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                        // Decodes the body with the platform default charset.
                        String result = new String(response);
                        JSONArray featuredCategories = new JSONArray(result);
                        try {
                            int count = featuredCategories.length();
                            Random rand = new Random();
                            int randomIndex = rand.nextInt(count);
                            JSONObject randomCatObj = featuredCategories.getJSONObject(randomIndex);
                            String randomCategory = randomCatObj.getString("category");

                            prefs.edit().putString("randomCategory", randomCategory).apply();

                        } catch (Exception e) {
                            JSONObject randomCatObj = featuredCategories.getJSONObject(0);
                            String randomCategory = randomCatObj.getString("category");
                            prefs.edit().putString("randomCategory", randomCategory).apply();
                            e.printStackTrace();
                        }




                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Returns false only when there is no active network or it is not connected. If the check
     * itself throws, it returns true, so callers go on and try to load.
     */
    public boolean isNetworkAvailable(Context context) {

        try{


            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return true;

    }


    /**
     * Not cancelable, so the user must pick Retry or Cancel. Retry checks the network again and
     * either opens onboarding or builds and shows a new copy of this dialog, so each failed retry
     * adds a new dialog instead of reusing this one. Returns null if building fails; the caller's
     * show() then throws inside the caller's own try.
     */
    private AlertDialog showRetryDialog(Context context) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.no_connection));
            builder.setMessage(getString(R.string.no_internet));
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (isNetworkAvailable(context)) {
                            try {
                                Intent onboardingIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                // Passes the same fromCardView value that openOnboardingOrDialog
                                // sends.
                                onboardingIntent.putExtra("fromCardView", "fromRemyAssistant");
                                startActivity(onboardingIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showRetryDialog(context).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Works like showRetryDialog, but Retry calls setupWebView with the view captured here. Cancel
     * sends MainActivity's nav controller to newTrackHomeFragment and selects the same item in the
     * bottom navigation so the highlighted tab matches. If the host is not MainActivity, the cast
     * throws and the error is only logged.
     */
    private AlertDialog showRetryDialogWithView(Context context, View view){
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.no_connection));
            builder.setMessage(getString(R.string.no_internet));
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (isNetworkAvailable(context)) {
                            setupWebView(view);
                        } else {
                            showRetryDialogWithView(context, view).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        try {
                            final MainActivity mainActivity = (MainActivity) getActivity();
                            // Navigating alone would leave the old bottom-nav item highlighted;
                            // the next two lines bring it back in step.
                            mainActivity.navController.navigate(R.id.newTrackHomeFragment, null);
                            BottomNavigationView bnv = mainActivity.findViewById(R.id.nav_view_keto);
                            bnv.setSelectedItemId(R.id.newTrackHomeFragment);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Opens onboarding when connected; otherwise it shows showRetryDialog, whose Retry leads to
     * the same onboarding intent.
     */
    public void openOnboardingOrDialog(Context context){

        try{
            boolean networkAvailable = isNetworkAvailable(context);
            if(networkAvailable) {
                try {
                    Intent onboardingIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    onboardingIntent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(onboardingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showRetryDialog(context).show();

            }
        }catch(Exception e){
            e.printStackTrace();
        }



    }

    /**
     * The entry point for the web content: it either loads the page now or defers loading to the
     * retry dialog's Retry button.
     */
    public void loadHomeContent(Context context, View view) {
        try{
            boolean networkAvailable = isNetworkAvailable(context);
            if(networkAvailable) {
                setupWebView(view);
            } else {
                showRetryDialogWithView(context, view).show();

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sets the scroll listener, picks the API client, builds the page URL from query params and
     * flags, sets caching, loads the page and then starts fetchHomeData. Analytics are logged
     * after the main try, so they are recorded even if setup fails partway.
     */
    private void setupWebView(View view){
        try {

            webView = view.findViewById(R.id.newHome_webView);

            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    public void onScrollChange(View view, int scrollX, int scrollY,
                                               int oldScrollX, int oldScrollY) {

                        // Scrolling down hides the search button and slides the assistant out.
                        // Scrolling up shows the button and restores the assistant only under the
                        // same condition onViewCreated uses. Equal old and new offsets do nothing.
                        if (scrollY > oldScrollY) {
                            try {
                                if (fab != null) {
                                    fab.hide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (assistantImage.getVisibility() == View.VISIBLE) {
                                    // Runs only when the image is visible, so repeated downward
                                    // scroll events do not restart the animation.
                                    Animation slidedown = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    assistantImage.startAnimation(slidedown);
                                    try {
                                        assistantImage.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (scrollY < oldScrollY) {

                            try {
                                if (fab != null) {
                                    fab.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if(prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                                    assistantImage.setVisibility(View.VISIBLE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reuses MainActivity's client when there is one. A null client or a failed cast
                // both lead to a new ApiClient built with null extras.
                ApiClient api = ((MainActivity) getActivity()).apiClient;
                if (api == null) {
                    api = new ApiClient(getActivity(), null, null);
                }
                serverApi = api;
            } catch (Exception e) {
                serverApi = new ApiClient(getActivity(), null, null);
            }
            // The reset keeps a Retry from the dialog from stacking parameters on the previous
            // URL.
            url = "file:///android_asset/onboarding/newhome.html";

                url = url + serverApi.getQueryParams(getActivity());




            try {
                // Masking uiMode keeps only the night bits, so other mode flags do not affect the
                // comparison.
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    url = url + "&dark";

                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);


            WebSettings settings = webView.getSettings();
            // Enable Javascript
            try {
                //noinspection SetJavaScriptEnabled
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                // This cache mode is only a default; the forceRefresh block below always sets it
                // again.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final MainActivity mainActivity = (MainActivity) getActivity();
                // forceRefresh is used once: this load uses LOAD_DEFAULT and the flag is cleared,
                // so the next setupWebView goes back to cache first. If the cast fails, the catch
                // keeps cache first.
                if (mainActivity.forceRefresh) {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    mainActivity.forceRefresh = false;
                } else {
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }


            // Defaults to false, so the animation flag is added only after something stores true.
            if (prefs.getBoolean("showHomeCardAnimation", false)) {
                url = url + "&showanimation";
            }

            Log.d("newhomeopens", "url: "+url);

            // Appended only when the value is not blank after trimming; the untrimmed stored value
            // is what goes into the URL.
            if(!prefs.getString("prefsPlan", "").trim().equals("")){
                url = url+"&prefs="+prefs.getString("prefsPlan", "");
            }
            Log.d("prefsplan", "url: "+prefs.getString("prefsPlan", ""));


            Log.d("newhomeopens", "url: "+url);
            settings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);
            // The data URL joins the homeurl string resource, the static versionCode and the
            // client's extra params; serverApi was set above, so fetchHomeData can use it.
            fetchHomeData(getString(R.string.homeurl) + "?versionCode=" + ApiClient.versionCode+serverApi.getExtraParams(getActivity()));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Re-reads the language from the package-named preferences, with "en" as the default.
        try {
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
