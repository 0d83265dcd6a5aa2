/*
 * Shows a list of plans from a JSON feed in a RecyclerView, caching the feed in SharedPreferences
 * and refreshing it over the network. When the view is created, the fragment sets up prefs,
 * analytics, an ApiClient and an interstitial ad. loadDietPlansIfOnline then shows a blocking
 * dialog when offline, calls fetchDietPlans when there is no cache or the day string has changed,
 * and otherwise calls loadCachedDietPlans. fetchDietPlans sends an asynchronous GET and renders
 * the cache straight away; a response is rendered only when no cache existed before, and otherwise
 * it just replaces the cache for a later load. The cache key is "dietListJson_" plus
 * "currentCourseId" when that id is set, else "dietListJson". Rendering goes through showDietList,
 * which builds a linear adapter on phones and a two-column grid otherwise.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.ApiClient;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import diet.DietPlanItem;
import diet.GridDietAdapter;
import diet.LinearDietAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import learn.japanese.language.speak.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * prefs stays null until onViewCreated assigns it, so the loading methods and the retry dialog
 * must only run after that.
 */
public class DietListFragment extends Fragment {

    /**
     * Plans in display order; showDietList hands this list to the adapter, and each loader appends
     * to it rather than clearing it, so onViewCreated is where it starts empty.
     */
    ArrayList<DietPlanItem> dietItems = new ArrayList<DietPlanItem>();
    /**
     * Shared by getCourseNames and getCoursePackageNames, each of which replaces it with a new
     * list, so after showDietList it holds whichever list was built last, the package names.
     */
    ArrayList<String> courseNames = null;
    /**
     * Set by showDietList on phones; loadInterstitialAd's callback checks it for null because the
     * ad can arrive before or after the list is shown.
     */
    LinearDietAdapter listAdapter;
    /**
     * Set by showDietList on larger screens; like listAdapter it is null until the first render.
     */
    GridDietAdapter gridAdapter;
    RecyclerView dietListRv;
    /**
     * Row kinds passed to the adapters: index 0 is a "coursesSelect" header and each plan adds
     * "newDietData", so plan k of dietItems sits at index k+1 here.
     */
    ArrayList<String> dietTitles;
    /**
     * Parallel to dietTitles; the header holds 0 and each plan holds its index in the JSON "plans"
     * array. For two plans the lists are [coursesSelect, newDietData, newDietData] and [0, 0, 1].
     */
    ArrayList<Integer> dietIds;
    ProgressBar progressBar;
    /**
     * Set true only by a successful ad load, after which loadInterstitialAd requests nothing more.
     */
    public boolean adLoaded = false;
    ApiClient apiClient;
    /**
     * Last loaded ad or null; showDietList passes it to each adapter it creates, and adapters that
     * already exist receive it from onAdLoaded.
     */
    private InterstitialAd interstitialAd;
    /**
     * Picks the linear layout (true) or the two-column grid (false); keeps its previous value when
     * the is_phone resource can't be read.
     */
    boolean isPhone = true;
    /**
     * File named after the package in private mode; it holds the feed caches, "currentCourseId",
     * "courseDataSeed", "courseVisibility" and "languageset".
     */
    SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }


    /**
     * Reads the "name" of each object in the "courseVisibility" JSON array, e.g.
     * [{"name":"A"},{"name":"B"}] gives [A, B]; returns null for a missing, empty or unparseable
     * value.
     */
    public ArrayList<String> getCourseNames(){
        try {
            String courseCategoriesJson = prefs.getString("courseVisibility", "");

            // An empty string and "[]" both mean no courses, so null is returned rather than an
            // empty list.
            if (!courseCategoriesJson.equals("") && !courseCategoriesJson.equals("[]")) {
                JSONArray courseCategoriesArray = new JSONArray(courseCategoriesJson);
                courseNames = new ArrayList<String>();
                for (int i = 0; i < courseCategoriesArray.length(); i++) {
                    // add(i, ...) on a fresh list equals appending, so names keep the array's
                    // order.
                    courseNames.add(i, courseCategoriesArray.getJSONObject(i).getString("name"));
                }
                return courseNames;
            } else {
                return null;
            }
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Same walk as getCourseNames but over "package_name", so with the same stored array the two
     * lists line up index by index.
     */
    public ArrayList<String> getCoursePackageNames(){
        try {
            String courseCategoriesJson = prefs.getString("courseVisibility", "");

            if (!courseCategoriesJson.equals("") && !courseCategoriesJson.equals("[]")) {
                JSONArray courseCategoriesArray = new JSONArray(courseCategoriesJson);
                courseNames = new ArrayList<String>();
                for (int i = 0; i < courseCategoriesArray.length(); i++) {
                    courseNames.add(i, courseCategoriesArray.getJSONObject(i).getString("package_name"));
                }
                return courseNames;
            } else {
                return null;
            }
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Steps run in a fixed order: prefs is needed by the loaders, the lists must be fresh before
     * anything appends to them, and apiClient must exist before fetchDietPlans builds its URL.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Assigned here before any loader runs; the loaders and getCourseNames all read through
        // this field.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle analyticsBundle = new Bundle();
            // The language defaults to "en" when "languageset" was never stored; any failure in
            // logging is only printed and loading goes on.
            String languageCode = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            analyticsBundle.putString("language", languageCode);
            analyticsBundle.putString("app_id", getActivity().getPackageName());
            mFirebaseAnalytics.logEvent("CourseFragmentOpened", analyticsBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // New lists each time the view is created, so a recreated view does not append to items
        // from the old one.
        dietTitles = new ArrayList<String>();
        dietIds = new ArrayList<Integer>();
        dietItems = new ArrayList<DietPlanItem>();
        // The header row goes in first, which is why plan rows start at index 1 and the grid gives
        // position 0 both columns.
        dietTitles.add("coursesSelect");
        dietIds.add(0);
        // Both views are looked up before loading, because the cached path hides progressBar and
        // fills dietListRv synchronously.
        progressBar= view.findViewById(R.id.dietListProgress);
        dietListRv = view.findViewById(R.id.dietListRv);
        try {
            // Reuses the activity's client; a null client or a host that is not MainActivity,
            // which throws on the cast, both lead to a new client built here.
            apiClient = ((MainActivity) getActivity()).apiClient;
            if (apiClient == null) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        }catch (Exception e){
            apiClient = new ApiClient(getActivity(), null, null);

        }
        // Only asks for an ad when none has loaded yet; its result arrives asynchronously and is
        // routed to whichever adapter exists then.
        loadInterstitialAd();

        // Either shows the offline dialog or starts loading from the cache and/or network.
        loadDietPlansIfOnline(getActivity());

    }



    /**
     * Sends the feed request and, without waiting, renders the cache via loadCachedDietPlans; the
     * response only renders the list when there was no cache for the current key, otherwise it
     * overwrites the cache silently and the new plans appear on a later load.
     */
    public void fetchDietPlans(){
        try {
            // The query starts fixed and gets the ApiClient's extra parameters; "&appname=" is
            // added only when a course is selected, so the general feed omits it.
            String url = "https://content.example/app-console/get-learn-series-api.php?page=home&type=home" + apiClient.getExtraParams(getActivity());
            if (!prefs.getString("currentCourseId", "").equals("")) {
                url = url + "&appname=" + prefs.getString("currentCourseId", "");
            }
            Log.d("newbasevalues", "url: " + url);

            // An exception thrown while starting the request is printed and the cached render
            // below still runs.
            try {
                // A failed request leaves the cache as it was; with no list shown yet, the
                // progress bar goes and the offline message shows.
                apiClient.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                    // Compares the response with the cache for the current key and only parses it
                    // when that cache was empty before.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                        try {
                            // Bytes are decoded with the platform default charset before being
                            // compared with the stored string.
                            String response = new String(responseBody);


                            // With a course selected, the response is compared with and stored
                            // under that course's key.
                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                // An empty or "[]" body is ignored, so a blank reply never wipes a
                                // stored feed.
                                if (response.equals("") || response.equals("[]")) {

                                } else if (!response.equals(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""))) {
                                    try {
                                        Log.d("afawefaw", "before dietListJson top");
                                        Log.d("afawefaw", "before dietListJson id: " + "dietListJson_" + prefs.getString("currentCourseId", ""));

                                        // A cache already existed and was rendered by the cached
                                        // load, so the new body is only saved here.
                                        if (!prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();

                                        } else {
                                            SharedPreferences.Editor editor1 = prefs.edit();
                                            Log.d("afawefaw", "before dietListJson_ item top: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            editor1.putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            Log.d("afawefaw", "before dietListJson_ item bottom: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            JSONArray articlesArray;
                                            // Reading back right after apply() works because apply
                                            // updates the in-memory preference map at once, so
                                            // this parses the response just stored.
                                            articlesArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                            for (int i = 0; i < articlesArray.length(); i++) {
                                                // a broken plan is skipped, the rest are still listed
                                                try {
                                                    String articleTitleRes = "";

                                                    ArrayList<String> goalsRes = new ArrayList<String>();
                                                    // Missing keys become "", so a plan with only a name
                                                    // still produces an item.
                                                    String articleNameRes = articlesArray.getJSONObject(i).has("name")?articlesArray.getJSONObject(i).getString("name"):"";
                                                    String packageNameRes = articlesArray.getJSONObject(i).has("package_name")?articlesArray.getJSONObject(i).getString("package_name"):"";
                                                    String coverImageRes = articlesArray.getJSONObject(i).has("coverImage")?articlesArray.getJSONObject(i).getString("coverImage"):"";
                                                    // "description" fills both the overview and the
                                                    // description slots.
                                                    String overviewRes = articlesArray.getJSONObject(i).has("description")?articlesArray.getJSONObject(i).getString("description"):"";
                                                    String descriptionRes = articlesArray.getJSONObject(i).has("description")?articlesArray.getJSONObject(i).getString("description"):"";
                                                    String quoteRes = articlesArray.getJSONObject(i).has("quote")? articlesArray.getJSONObject(i).getString("quote"):"";
                                                    // Each goal that isn't readable as a string is
                                                    // skipped; goals before and after it are kept in
                                                    // order.
                                                    if (articlesArray.getJSONObject(i).has("goals")) {
                                                        JSONArray articleGoalsArray = articlesArray.getJSONObject(i).getJSONArray("goals");
                                                        for (int j = 0; j < articleGoalsArray.length(); j++) {

                                                            try {
                                                                goalsRes.add(j, articleGoalsArray.getString(j));

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    try {
                                                        // Values 0 and 5 both fall to the default, so
                                                        // "trending" comes up with chance 2/6 and each other
                                                        // label with 1/6. A new label is drawn on every
                                                        // load, so labels change between renders.
                                                        int labelIndex = new Random().nextInt(6); //six options
                                                        switch (labelIndex) {
                                                            case 1:
                                                                articleTitleRes = getActivity().getResources().getString(R.string.featured);
                                                                break;
                                                            case 2:
                                                                articleTitleRes = getActivity().getResources().getString(R.string.our_favorites);
                                                                break;
                                                            case 3:
                                                                articleTitleRes = getActivity().getResources().getString(R.string.try_something_new);
                                                                break;
                                                            case 4:
                                                                articleTitleRes = getActivity().getResources().getString(R.string.newly_added);
                                                                break;
                                                            default:
                                                                articleTitleRes = getActivity().getResources().getString(R.string.trending);

                                                                break;
                                                        }
                                                    } catch (Exception e) {
                                                        Log.d("grher", "error: " + e.getMessage());
                                                        e.printStackTrace();
                                                        articleTitleRes = "";
                                                    }

                                                    // The id is the plan's index in the JSON array, so a
                                                    // plan skipped by the catch below leaves a gap; e.g.
                                                    // if plan 1 fails, plan 2 is the second item but
                                                    // keeps id 2.
                                                    dietTitles.add("newDietData");
                                                    dietIds.add(i);
                                                    dietItems.add(new DietPlanItem(articleNameRes, packageNameRes, coverImageRes, overviewRes, articleTitleRes, descriptionRes, quoteRes, goalsRes, articlesArray.getJSONObject(i).toString()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            // The list is only built here when no cache existed,
                                            // so the cached load drew nothing first.
                                            progressBar.setVisibility(View.GONE);
                                            showDietList(dietItems);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }else {

                                }
                            } else {
                                // Without a course the general key is used, and a body equal to
                                // it, empty or "[]" causes no write.
                                if (response.equals("") || response.equals("[]") || response.equals(prefs.getString("dietListJson", ""))) {

                                } else {
                                    try {


                                        // A general cache exists and was already rendered by the
                                        // cached load, so the response is only stored.
                                        if (!prefs.getString("dietListJson", "").equals("")) {
                                            SharedPreferences.Editor editor = prefs.edit();

                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                editor.putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                editor.putString("dietListJson", response).apply();
                                            }

                                        } else {
                                            SharedPreferences.Editor editor1 = prefs.edit();
                                            // When the general cache is empty, this writes under
                                            // the course key only if a course is selected and its
                                            // cache is non-empty; otherwise it writes the general
                                            // key.
                                            if (!prefs.getString("currentCourseId", "").equals("") && !prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                                editor1.putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                editor1.putString("dietListJson", response).apply();

                                            }

                                            // Parses back from whichever key the current course id
                                            // selects, relying on apply() having already updated
                                            // memory.
                                            JSONArray articlesArray;
                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                articlesArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                            } else {
                                                articlesArray = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                                            }

                                            // Unlike the course branch, plans here have no
                                            // per-plan catch: the first bad plan ends the loop in
                                            // the JSONException catch and the list is not shown.
                                            for (int i = 0; i < articlesArray.length(); i++) {


                                                String articleTitleRes = "";

                                                ArrayList<String> goalsRes = new ArrayList<String>();
                                                String articleNameRes = articlesArray.getJSONObject(i).has("name")?articlesArray.getJSONObject(i).getString("name"):"";
                                                String packageNameRes = articlesArray.getJSONObject(i).has("package_name")?articlesArray.getJSONObject(i).getString("package_name"):"";
                                                String coverImageRes = articlesArray.getJSONObject(i).has("coverImage")?articlesArray.getJSONObject(i).getString("coverImage"):"";
                                                String overviewRes = articlesArray.getJSONObject(i).has("description")?articlesArray.getJSONObject(i).getString("description"):"";
                                                String descriptionRes = articlesArray.getJSONObject(i).has("description")?articlesArray.getJSONObject(i).getString("description"):"";
                                                String quoteRes = articlesArray.getJSONObject(i).has("quote")? articlesArray.getJSONObject(i).getString("quote"):"";
                                                if (articlesArray.getJSONObject(i).has("goals")) {
                                                    JSONArray articleGoalsArray = articlesArray.getJSONObject(i).getJSONArray("goals");
                                                    for (int j = 0; j < articleGoalsArray.length(); j++) {

                                                        try {
                                                            goalsRes.add(j, articleGoalsArray.getString(j));

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                // Same random label choice as above: "trending" 2
                                                // times in 6, each other label 1 in 6.
                                                try {
                                                    int labelIndex = new Random().nextInt(6); //six options
                                                    switch (labelIndex) {
                                                        case 1:
                                                            articleTitleRes = getContext().getResources().getString(R.string.featured);
                                                            break;
                                                        case 2:
                                                            articleTitleRes = getContext().getResources().getString(R.string.our_favorites);
                                                            break;
                                                        case 3:
                                                            articleTitleRes = getContext().getResources().getString(R.string.try_something_new);
                                                            break;
                                                        case 4:
                                                            articleTitleRes = getContext().getResources().getString(R.string.newly_added);
                                                            break;
                                                        default:
                                                            articleTitleRes = getContext().getResources().getString(R.string.trending);

                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    articleTitleRes = "";
                                                }

                                                dietTitles.add("newDietData");
                                                dietIds.add(i);

                                                dietItems.add(new DietPlanItem(articleNameRes, packageNameRes, coverImageRes, overviewRes, articleTitleRes, descriptionRes, quoteRes, goalsRes, articlesArray.getJSONObject(i).toString()));

                                            }
                                            // Hides the spinner and draws the list from all items
                                            // appended to dietItems.
                                            progressBar.setVisibility(View.GONE);
                                            showDietList(dietItems);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures while handling the response are logged and the screen keeps
                            // whatever the cached load showed.
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // Only acts when no adapter is set, i.e. neither the cache nor a response has
                    // been rendered; a shown list is left alone.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // With no list shown, the progress bar goes and the offline message shows.
                        try {
                            if (dietListRv.getAdapter() == null) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadCachedDietPlans();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the ConnectivityManager for the active network; no active network or a network not yet
     * connected counts as offline.
     */
    public boolean isNetworkAvailable(Context mCtx) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            // If the query itself fails, the device is treated as online so a fetch is still
            // tried.
            return true;
        }
    }

    /**
     * Requests one interstitial; the callbacks update adLoaded and interstitialAd, which later
     * adapters pick up.
     */
    public void loadInterstitialAd() {
        try {
            // No new request once an ad has loaded; after a failure adLoaded stays false, so a
            // later call asks again.
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                String interstitialAdId = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(), interstitialAdId, adRequest, new InterstitialAdLoadCallback() {
                    // A failed load clears the stored ad, so new adapters are given null.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("learnads", loadAdError.toString());
                        interstitialAd = null;
                        adLoaded = false;
                    }

                    // Passes the ad to any adapter that already exists; adapters created later get
                    // it through interstitialAd in showDietList.
                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd ad) {
                        interstitialAd = ad;
                        if (listAdapter != null) {
                            listAdapter.setInterstitialAd(ad);
                        }
                        if (gridAdapter != null) {
                            gridAdapter.setInterstitialAd(ad);
                        }
                        adLoaded = true;
                        Log.i("learnads", "onAdLoaded");
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to load: offline shows the retry dialog; an empty cache for the current key
     * always fetches; a filled cache fetches once per day string and otherwise renders the cache
     * alone.
     */
    public void loadDietPlansIfOnline(Context myContext) {
        try {
            if (isNetworkAvailable(myContext)) {

                // The course id selects the key: "dietListJson_" plus the id, or "dietListJson"
                // without one.
                if (!prefs.getString("currentCourseId", "").equals("")) {
                    if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                        fetchDietPlans();
                    } else {
                        try {
                            // The day string uses pattern dd-MMM-yyyy in the default locale, so
                            // besides a new day, a change of locale that renames the month also
                            // forces a refetch.
                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String currentDateString = df.format(c);
                            // "courseDataSeed" is one key for all courses and the general feed, so
                            // a fetch for one key on a day also marks the other keys as fresh for
                            // that day.
                            if (!prefs.getString("courseDataSeed", "").equals(currentDateString)) {
                                // The seed is stored before fetching, so a failed request is not
                                // retried until the date string changes.
                                prefs.edit().putString("courseDataSeed", currentDateString).apply();
                                fetchDietPlans();
                            } else {
                                // Same day as the stored seed: the cache is rendered with no
                                // network request.
                                loadCachedDietPlans();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without a course only the general cache and the shared day seed decide
                    // whether to fetch.
                    if (prefs.getString("dietListJson", "").equals("")) {
                        fetchDietPlans();
                    } else {
                        try {
                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String currentDateString = df.format(c);
                            if (!prefs.getString("courseDataSeed", "").equals(currentDateString)) {
                                prefs.edit().putString("courseDataSeed", currentDateString).apply();
                                fetchDietPlans();
                            } else {
                                loadCachedDietPlans();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            } else {
                // If building the dialog failed it is null, and the call on it throws into the
                // catch below, so nothing is shown.
                createNoConnectionDialog(myContext).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a non-cancelable offline dialog whose retry repeats loadDietPlansIfOnline's checks,
     * using the same keys and day seed.
     */
    private AlertDialog createNoConnectionDialog(Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the network again; when it is still down, a fresh
                                // dialog replaces this one, which the button has already closed.
                                if (isNetworkAvailable(context)) {
                                    if (!prefs.getString("currentCourseId", "").equals("")) {
                                        if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            fetchDietPlans();
                                        } else {
                                            try {
                                                Date c = Calendar.getInstance().getTime();
                                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                String currentDateString = df.format(c);
                                                // Same rule as in loadDietPlansIfOnline: the seed is
                                                // written before fetching.
                                                if (!prefs.getString("courseDataSeed", "").equals(currentDateString)) {
                                                    prefs.edit().putString("courseDataSeed", currentDateString).apply();
                                                    fetchDietPlans();
                                                } else {
                                                    loadCachedDietPlans();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (prefs.getString("dietListJson", "").equals("")) {
                                            fetchDietPlans();
                                        } else {
                                            try {
                                                Date c = Calendar.getInstance().getTime();
                                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                String currentDateString = df.format(c);
                                                if (!prefs.getString("courseDataSeed", "").equals(currentDateString)) {
                                                    prefs.edit().putString("courseDataSeed", currentDateString).apply();
                                                    fetchDietPlans();
                                                } else {
                                                    loadCachedDietPlans();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // A null result from a failed build makes this throw; the
                                    // catch below handles it and no dialog is shown.
                                    createNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel leaves this screen: it moves the navigation to
                        // newTrackHomeFragment and selects the same item in the bottom bar so the
                        // two stay in step.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                // Fails if the host isn't MainActivity or the bottom bar isn't
                                // found; the error is only printed and the dialog is already
                                // dismissed.
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Null when building threw, so every caller must cope with a null dialog.
        return dialog;
    }

    /**
     * Parses the cached feed for the current key into dietItems, dietTitles and dietIds, then
     * hides the spinner and renders; the expected shape is an object with "home" holding a "plans"
     * array.
     */
    public void loadCachedDietPlans(){
        // Nothing is read when no course is selected and the general "dietListJson" key is empty;
        // a selected course reads its own key below.
        if(prefs.getString("dietListJson", "").equals("") && prefs.getString("currentCourseId", "").equals("")){
            Log.d("dietitem"," empty ");
        }
        else{
            try{
                JSONArray articlesArray;
                if (!prefs.getString("currentCourseId", "").equals("")) {
                    // A course with no cache yet renders nothing and leaves the spinner running
                    // until a response or a failure handles it.
                    if(prefs.getString("dietListJson_"+prefs.getString("currentCourseId", ""), "").equals("")){

                    }else {

                        // Parse errors in the stored text, or a missing "home" or "plans", end the
                        // load in the outer catch without rendering.
                        articlesArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                        for (int i = 0; i < articlesArray.length(); i++) {
                            String articleTitleRes = "";

                            ArrayList<String> goalsRes = new ArrayList<String>();
                            String articleNameRes = articlesArray.getJSONObject(i).has("name") ? articlesArray.getJSONObject(i).getString("name") : "";
                            String packageNameRes = articlesArray.getJSONObject(i).has("package_name") ? articlesArray.getJSONObject(i).getString("package_name") : "";
                            String coverImageRes = articlesArray.getJSONObject(i).has("coverImage") ? articlesArray.getJSONObject(i).getString("coverImage") : "";
                            String overviewRes = articlesArray.getJSONObject(i).has("description") ? articlesArray.getJSONObject(i).getString("description") : "";
                            String descriptionRes = articlesArray.getJSONObject(i).has("description") ? articlesArray.getJSONObject(i).getString("description") : "";
                            String quoteRes = articlesArray.getJSONObject(i).has("quote") ? articlesArray.getJSONObject(i).getString("quote") : "";
                            if (articlesArray.getJSONObject(i).has("goals")) {
                                JSONArray articleGoalsArray = articlesArray.getJSONObject(i).getJSONArray("goals");
                                for (int j = 0; j < articleGoalsArray.length(); j++) {

                                    try {
                                        goalsRes.add(j, articleGoalsArray.getString(j));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                // Same label draw as the fetch path; "trending" gets 2 of the 6
                                // values.
                                int labelIndex = new Random().nextInt(6); //six options
                                switch (labelIndex) {
                                    case 1:
                                        articleTitleRes = getContext().getResources().getString(R.string.featured);

                                        break;
                                    case 2:
                                        articleTitleRes = getContext().getResources().getString(R.string.our_favorites);
                                        break;
                                    case 3:
                                        articleTitleRes = getContext().getResources().getString(R.string.try_something_new);
                                        break;
                                    case 4:
                                        articleTitleRes = getContext().getResources().getString(R.string.newly_added);
                                        break;
                                    default:
                                        articleTitleRes = getContext().getResources().getString(R.string.trending);
                                        break;
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                                articleTitleRes = "";
                            }

                            dietTitles.add("newDietData");
                            dietIds.add(i);
                            // Inserting at i equals appending while dietItems holds only what this
                            // loop has added, as after onViewCreated; i larger than the list size
                            // would throw.
                            dietItems.add(i, new DietPlanItem(articleNameRes, packageNameRes, coverImageRes, overviewRes, articleTitleRes, descriptionRes, quoteRes, goalsRes, articlesArray.getJSONObject(i).toString()));

                        }
                        // Hidden only after the whole array was read, so a parse failure part way
                        // leaves the spinner on.
                        progressBar.setVisibility(View.GONE);
                        showDietList(dietItems);
                    }
                }
                else {

                    // Reached when no course is selected; the general cache is known to be
                    // non-empty from the check at the top.
                    articlesArray = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                    for (int i = 0; i < articlesArray.length(); i++) {
                        String articleTitleRes = "";

                        ArrayList<String> goalsRes = new ArrayList<String>();
                        String articleNameRes = articlesArray.getJSONObject(i).has("name") ? articlesArray.getJSONObject(i).getString("name") : "";
                        String packageNameRes = articlesArray.getJSONObject(i).has("package_name") ? articlesArray.getJSONObject(i).getString("package_name") : "";
                        String coverImageRes = articlesArray.getJSONObject(i).has("coverImage") ? articlesArray.getJSONObject(i).getString("coverImage") : "";
                        String overviewRes = articlesArray.getJSONObject(i).has("description") ? articlesArray.getJSONObject(i).getString("description") : "";
                        String descriptionRes = articlesArray.getJSONObject(i).has("description") ? articlesArray.getJSONObject(i).getString("description") : "";
                        String quoteRes = articlesArray.getJSONObject(i).has("quote") ? articlesArray.getJSONObject(i).getString("quote") : "";
                        if (articlesArray.getJSONObject(i).has("goals")) {
                            JSONArray articleGoalsArray = articlesArray.getJSONObject(i).getJSONArray("goals");
                            for (int j = 0; j < articleGoalsArray.length(); j++) {

                                try {
                                    goalsRes.add(j, articleGoalsArray.getString(j));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            int labelIndex = new Random().nextInt(6); //six options
                            switch (labelIndex) {
                                case 1:
                                    articleTitleRes = getContext().getResources().getString(R.string.featured);

                                    break;
                                case 2:
                                    articleTitleRes = getContext().getResources().getString(R.string.our_favorites);
                                    break;
                                case 3:
                                    articleTitleRes = getContext().getResources().getString(R.string.try_something_new);
                                    break;
                                case 4:
                                    articleTitleRes = getContext().getResources().getString(R.string.newly_added);
                                    break;
                                default:
                                    articleTitleRes = getContext().getResources().getString(R.string.trending);
                                    break;
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            articleTitleRes = "";
                        }

                        dietTitles.add("newDietData");
                        dietIds.add(i);
                        // Same position-based insert as in the course branch.
                        dietItems.add(i, new DietPlanItem(articleNameRes, packageNameRes, coverImageRes, overviewRes, articleTitleRes, descriptionRes, quoteRes, goalsRes, articlesArray.getJSONObject(i).toString()));

                    }
                    progressBar.setVisibility(View.GONE);
                    showDietList(dietItems);

                }



            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new adapter on every call, replacing any earlier one, and passes it the items,
     * both course lists, this fragment and the parallel title and id lists.
     */
    public void showDietList(ArrayList<DietPlanItem> dietItems){
        // Keeps up to 20 off-screen row views without rebinding them.
        dietListRv.setItemViewCacheSize(20);
        dietListRv.setDrawingCacheEnabled(true);
        dietListRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // isPhone is read at call time, so a change from onConfigurationChanged takes effect on
        // the next render.
        if(isPhone) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            dietListRv.setLayoutManager(linearLayoutManager);
            listAdapter = new LinearDietAdapter(getActivity(), getActivity(), dietItems, interstitialAd, apiClient, getCourseNames(), getCoursePackageNames(), this, dietTitles, dietIds);
            dietListRv.setAdapter(listAdapter);
        }
        else{
            // Two columns; with the header at position 0 taking both, each plan takes one, so
            // plans pair up two per row from position 1.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // the first row spans both columns
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(position==0){
                        return 2;
                    }
                    else{
                        return 1;
                    }
                }

            });
            dietListRv.setLayoutManager(gridLayoutManager);
            // Same arguments as the linear adapter; getCourseNames and getCoursePackageNames may
            // each be null when "courseVisibility" is unset.
            gridAdapter = new GridDietAdapter(getActivity(), getActivity(), dietItems, interstitialAd, apiClient, getCourseNames(), getCoursePackageNames(), this,dietTitles, dietIds);
            dietListRv.setAdapter(gridAdapter);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
