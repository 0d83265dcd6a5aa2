/*
 * Shows a grid of banner items built from a JSON array of category entries, with a voice button
 * that opens a search screen. onCreateView builds the view once, fills the list from the JSON kept
 * in appUtils.db, and then asks the server for fresh JSON through fetchJson. fetchJson rebuilds
 * the list through buildItems only under its lastJson and jsonLoaded rules. buildItems turns each
 * entry into a BannerItem and mixes in ad items at adSlotPositions. It then makes a BannerAdapter,
 * attaches it through setAdapterOrRetry, refills MainActivity.recentItems, and syncs the favorites
 * between SharedPreferences and the db store. listLoaded and progressView are shared with onResume
 * and onPause to decide when the loading view is hidden.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;
import com.ixnonor.crafts.others.BannerAdapter;

import cz.msebera.android.httpclient.Header;

import id.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import learn.japanese.language.speak.R;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

public class HomeBannerFragment extends Fragment {

    View rootView;

    /**
     * Static, so it is shared by every instance; it is set to true when a root view is first
     * inflated and is never reset here.
     */
    public static boolean pageInitialized;
    BannerItem pendingItem = null;
    boolean listLoaded = false;
    LinearLayout slidingLinear;
    RecyclerView recyclerView;
    public FloatingActionButton voiceFab;
    ApiClient appUtils;

    int screenHeight;
    int screenWidth;

    boolean hasNetwork;

    /**
     * Number of extra ad slots added to the list length in buildItems. Every index not in
     * adSlotPositions takes the next parsed item, so this count must equal adSlotPositions.size()
     * for each parsed item to be used exactly once. onCreateView sets it to 0 before the first
     * build.
     */
    int placeholderCount = 3;
    int memoryClass;
    // positions in the list that hold ad items
    ArrayList<Integer> adSlotPositions = new ArrayList<>();

    BannerAdapter adapter = null;

    int lastPosition = -1;
    BannerItem effect = null;
    private View progressView;
    /**
     * Static, so it outlives this fragment for the whole process. Once a non-forced fetch has
     * replaced a differing stored JSON, later non-forced fetches only rebuild when lastJson is
     * null or empty.
     */
    static boolean jsonLoaded;
    boolean refreshing = false;
    boolean paused = false;
    /**
     * Last JSON text read back from appUtils.db. fetchJson compares the network response against
     * it.
     */
    String lastJson = "";
    private boolean dataRequested = false;

    /* Needed for showing "No internet" dialog while user is on HomeBannerFragment */
    private AlertDialog buildNoInternetDialog(final Context context,
                                              final RecyclerView recyclerView,
                                              final BannerAdapter adapter) {
        // The dialog cannot be cancelled, so it is left only through Retry or Cancel. Returns null
        // if building fails, and a caller that then calls show() on it ends up in its own catch
        // block.
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the connection again. When online it attaches the
                                // adapter; when still offline it builds and shows a new dialog, so
                                // this repeats until the device is online or the user cancels.
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    buildNoInternetDialog(context, recyclerView, adapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the host screen. This needs the context to be an
                            // Activity; any other context throws a ClassCastException, which is
                            // caught and leaves the dialog closed.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Needed so that onCreateOptionsMenu is called and can hide the menu items on this
            // page.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The root view is kept across calls, so the setup, cached build and network fetch below
        // run once per fragment instance. A later call returns the same view unchanged.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            pageInitialized = true;

            try {
                slidingLinear = rootView.findViewById(R.id.slidingLinear);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                /* Firebase
                 * Track home page loaded */
                Bundle params = new Bundle();
                // The event carries the stored "languageset" value and defaults to "en" when none
                // is saved.
                params.putString("language", getActivity()
                        .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                        .getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray jsonArray = null;

            try {
                // Reuses the host's apiClient when the host is a MainActivity and its client is
                // set. Otherwise, whether it is null or the cast fails, a fresh ApiClient is made.
                if ((appUtils = ((MainActivity) getActivity()).apiClient) == null) {
                    appUtils = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                appUtils = new ApiClient(getActivity(), null, null);
            }

            try {

                progressView=rootView.findViewById(R.id.progressView);

                progressView.setVisibility(View.GONE);

                // An empty listener still makes the view clickable, so taps on the loading view
                // are used up there and do not reach the list below it.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                voiceFab = rootView.findViewById(R.id.main_fab_voice);

                // The package name decides which of hide() or show() runs before any scrolling happens.
                if (getActivity().getPackageName().contains("kids")) {
                    voiceFab.hide();
                } else {
                    voiceFab.show();
                }

                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // The voice button opens SecondMainActivity with the "searchFragment"
                            // extra set to true.
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);

                            getActivity().startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                recyclerView = rootView.findViewById(R.id.recyclerView);

                // Two columns are used. Positions 0, 3, 6 and so on span both columns and the
                // others take one, giving one wide banner followed by two half-width ones. For
                // example, position 3 gives 3 % 3 == 0 and so span 2, while position 4 gives span
                // 1.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            if (position % 3 == 0) {

                                return 2;

                            } else {
                                return 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 1;
                    }
                });

                recyclerView.setLayoutManager(gridLayoutManager);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The "effectObject" argument is optional. With no arguments or no such key, the
                // exception is ignored and effect stays null.
                effect = (BannerItem) getArguments().getSerializable("effectObject");
            } catch (Exception e) {
            }

            try {

                // The network state is read once here and passed to every BannerAdapter built
                // later by buildItems.
                hasNetwork = ApiClient.hasNetwork(getActivity(), true);

                placeholderCount = 0;

                adSlotPositions = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                DisplayMetrics metrics = new DisplayMetrics();
                // Real metrics include the system bars. screenWidth sets the item width and the
                // side padding in buildItems.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

                screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // The per-app heap limit in megabytes, passed on to BannerAdapter.
                memoryClass = actManager.getMemoryClass();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The progress view is shown before loading and hidden again after the adapter is
                // set, or by onResume once listLoaded is true.
                progressView.setVisibility(View.VISIBLE);

                String url = getString(R.string.homeurl);

                // Use the stored main json first
                try {

                    // On a first run or with unreadable stored text, the JSONArray constructor
                    // throws and jsonArray stays null. In that case nothing is built until the
                    // network reply arrives.
                    lastJson = appUtils.db.getMainJson();

                    jsonArray = new JSONArray(lastJson);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonArray != null) {
                    buildItems(jsonArray, "category");
                }

                // The text from getExtraParams is appended as-is right after the versionCode value.
                fetchJson(url + "?versionCode=" + ApiClient.versionCode
                        + appUtils.getExtraParams(getActivity()), false);

                try {

                    ApiClient.trackEvent("Home page", "Loaded", ApiClient.tracker, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ApiClient.trackEvent("Sliding page", "created", ApiClient.tracker, true);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // The loading view is hidden when the page is left. If the host is a MainActivity with
            // its splashDialog showing, that dialog is dismissed too.
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (((MainActivity) getActivity()).splashDialog != null && ((MainActivity) getActivity()).splashDialog.isShowing()) {
                ((MainActivity) getActivity()).splashDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        try {
            // The loading view is hidden only after buildItems has run at least once. Until then
            // it stays as onCreateView left it.
            if (listLoaded) {
                progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    // return black typeface
    public Typeface getBlackTypeface(Context context) {

        try {

            // Returns null if the font asset cannot be loaded, and that null is then passed to
            // BannerAdapter.
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // return regular typeface
    public Typeface getRegularTypeface(Context context) {

        try {

            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // load favorites
    public ArrayList<BannerItem> loadFavorites() {

        try {

            ArrayList<BannerItem> favItems;

            SharedPreferences sPrefs = getActivity().getSharedPreferences(getActivity()
                    .getPackageName(),
                    Context.MODE_PRIVATE);

            // Favorites are kept as a Gson JSON list under "favslist". When the key is absent,
            // fromJson gets null and returns null, so callers must handle a null list.
            String favsJson = sPrefs.getString("favslist", null);

            Gson gson = new Gson();

            favItems = gson.fromJson(favsJson, new TypeToken<ArrayList<BannerItem>>() {
            }.getType());

            return favItems;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    void fetchJson(final String url, final Boolean force) {

        try {

            // The GET is asynchronous, so the handlers run after onCreateView has returned. If the
            // fragment is detached by then, getActivity() returns null and the resulting exception
            // is caught.
            appUtils.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE);
                        String rightResponse = new String(responseBody);

                        JSONArray jsonArray2 = new JSONArray(rightResponse);
                        int arraySize = 0;

                        try {
                            arraySize = jsonArray2.length();
                            // A random entry's category is stored as "randomCategory". For
                            // example, a 5-entry array gives an index from 0 to 4. An empty array
                            // makes nextInt(0) throw; the fallback's getJSONObject(0) then throws
                            // as well, which escapes to the outer catch and skips the rebuild.
                            int randomItem = new Random().nextInt(arraySize);

                            prefs.edit().putString("randomCategory",
                                    jsonArray2.getJSONObject(randomItem).getString("category")).apply();

                        } catch (Exception e) {
                            prefs.edit().putString("randomCategory",
                                    jsonArray2.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                        // A forced fetch always rebuilds and saves the response. lastJson is read
                        // back from the store rather than copied from the response.
                        if (force) {

                            buildItems(jsonArray2, "category");
                            // Store main json
                            appUtils.db.saveJson(rightResponse, "main");

                            lastJson = appUtils.db.getMainJson();

                            Log.d("json new", "loadfailed");

                        } else {

                            // A non-forced fetch rebuilds when nothing was stored, or when the
                            // response differs and no earlier rebuild has set jsonLoaded. For
                            // example, stored "A" and response "B" on the first fetch trigger a
                            // rebuild and set jsonLoaded. A later instance with stored "B" and
                            // response "C" keeps the old list. A response equal to the stored text
                            // never rebuilds, because that list was already built in onCreateView.
                            if (lastJson == null ||
                                    lastJson.isEmpty() ||
                                    (!rightResponse.equals(lastJson) && !jsonLoaded)) {

                                jsonLoaded = true;

                                buildItems(jsonArray2, "category");

                                appUtils.db.saveJson(rightResponse, "main");

                                lastJson = appUtils.db.getMainJson();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    // With no list built from the stored json, the progress view goes and the
                    // offline message shows.
                    try {
                        // The failure toast and hiding the loading view only happen when no list
                        // was built from the stored JSON. An already shown cached list stays
                        // without a message.
                        if (!listLoaded) {
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // build the banner items
    void buildItems(JSONArray jsonArray, String category) {
        // A fresh list is used so that each rebuild does not add the categories again. This step
        // needs the host to be a MainActivity.
        try {
            ((MainActivity) getActivity()).recentItems = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // create item objects from the json
            ArrayList<BannerItem> tList = new ArrayList<>();

            // f grows only after an item is appended, and appending to an ArrayList succeeds, so f
            // equals g on every pass.
            for (int g = 0, f = 0; g < jsonArray.length(); g++) {

                BannerItem item = new BannerItem();

                // load the item data from json

                try {
                    // Both the category and the name come from "category". If the key is missing,
                    // the item keeps its default values and is still added.
                    item.setCategory(jsonArray.getJSONObject(f).getString("category"));

                    item.setName(jsonArray.getJSONObject(f).getString("category"));

                    // the first entry is not added to the keywords
                    if (g > 0) {

                        try {

                            // Only entries from index 1 onward go into recentItems. A category
                            // that is empty after trimming, or is exactly "premium", is skipped.
                            if (!jsonArray.getJSONObject(f).getString("category").trim().isEmpty()
                                    && !jsonArray.getJSONObject(f).getString("category").trim().equals("premium")) {

                                ((MainActivity) getActivity()).recentItems.add
                                        (jsonArray.getJSONObject(f).getString("category"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The image and the thumbnail both use the same "imgurl" value.
                    item.setImageUrl(jsonArray.getJSONObject(f).getString("imgurl"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    item.setThumbnailUrl(jsonArray.getJSONObject(f).getString("imgurl"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Every parsed item gets the same fixed gradient. Ad items use their own pair
                    // below.
                    item.setStartColor("#24C6DC");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    item.setEndColor("#514A9D");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // "deeplinkurl" is optional, and a missing value becomes an empty string.
                    item.setDeepLink(jsonArray.getJSONObject(f).getString("deeplinkurl"));

                } catch (Exception e) {
                    item.setDeepLink("");
                }

                try {
                    tList.add(item);
                    f++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {

                // When gridSetting is "t", the wide-then-two pattern is always used. Otherwise a
                // list of more than 15 items gets that pattern and a shorter one uses one column.
                // For example, 12 items show one per row, while 16 items use the mixed grid.
                if (ApiClient.gridSetting != null && ApiClient.gridSetting.equals("t")) {

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                if (position % 3 == 0) {

                                    return 2;

                                } else {
                                    return 1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 1;
                        }
                    });

                    recyclerView.setLayoutManager(gridLayoutManager);

                } else {

                    GridLayoutManager gridLayoutManager = null;

                    if (tList.size() > 15) {

                        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                try {
                                    if (position % 3 == 0) {

                                        return 2;

                                    } else {
                                        return 1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return 1;
                            }
                        });

                    } else {
                        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                    }

                    recyclerView.setLayoutManager(gridLayoutManager);
                }

                // Each half-width item is half the screen, and the two side paddings are 4% of the
                // screen each. For example, a width of 1080 px gives items of 540 px and paddings
                // of 43 px.
                int itemWidth = (int) (screenWidth * 0.5);

                ArrayList<BannerItem> mixedItems = new ArrayList<>();

                int realItemIndex = 0;

                // Ad items are placed at the listed slots and real items fill the other indices in
                // order. For example, with 4 items, placeholderCount 1 and slot [2], the result is
                // item0, item1, ad, item2, item3.
                for (int i = 0; i < tList.size() + placeholderCount; i++) {

                    BannerItem item = new BannerItem();

                    if (!adSlotPositions.contains(i)) {

                        item = tList.get(realItemIndex);

                        realItemIndex++;

                    } else {

                        try {
                            item.setCategory("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            item.setStartColor("#606c88");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            item.setEndColor("#3f4c6b");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            item.setDeepLink("facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            item.setName("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        mixedItems.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                adapter = new BannerAdapter(mixedItems, itemWidth, screenWidth,
                        (int) (screenWidth * 0.04f), (int) (screenWidth * 0.04f),
                        adSlotPositions, getRegularTypeface(getContext()), getBlackTypeface(getContext()),
                        hasNetwork, memoryClass, getResources(), getActivity().getPackageName(),
                        getActivity(), null, progressView, true, recyclerView);

                // When offline, the adapter is only attached once the retry dialog sees a
                // connection. Until then the old adapter, if any, stays on the list.
                setAdapterOrRetry(getContext(), recyclerView, adapter);

                // hide the voice button while scrolling down, show it while scrolling up; the
                // listener of an earlier build goes first
                recyclerView.clearOnScrollListeners();
                // Any listener from an earlier build is cleared first, so the button reacts to
                // only one listener.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        try {
                            // A dy of zero leaves the button unchanged. Positive dy calls hide(), and
                            // negative dy calls show().
                            if (dy > 0 ||
                                    dy < 0) {
                                try {
                                    if (dy > 0)
                                        voiceFab.hide();
                                    else
                                        voiceFab.show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The loading view is hidden here even while the adapter is still waiting on the
                // offline dialog.
                progressView.setVisibility(View.GONE);

                try {

                    // For three set package names, a comma-separated keyword list from resources
                    // is added after the categories. The categories and keywords are sorted
                    // separately, so the result is sorted categories followed by sorted keywords
                    // rather than one sorted list. Other packages keep the categories in their
                    // JSON order.
                    if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")
                            || getActivity().getPackageName().equals("com.ixnonor.crafts")
                            || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")) {

                        int source = 0;

                        if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")) {
                            source = R.string.keywords_hairstyles;
                        } else if (getActivity().getPackageName().contains("com.ixnonor.crafts"))
                            source = R.string.keywords_crafts;
                        else if (getActivity().getPackageName().contains("com.ixnonor.beautyvideos"))
                            source = R.string.keywords_beauty;

                        // source stays 0 when no package matched, and then no keyword list is
                        // added.
                        if (source != 0) {

                            String keywordString = getString(source);

                            ArrayList<String> keyIds = new ArrayList<>(Arrays.asList(keywordString.split(",")));

                            Collections.sort(((MainActivity) getActivity()).recentItems);

                            Collections.sort(keyIds);

                            ((MainActivity) getActivity()).recentItems.addAll(keyIds);

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when building failed, so the progress view is still hidden on the next onResume call.
        listLoaded = true;

        try {

            ArrayList<BannerItem> storedFavs = null;

            // Items already in the store
            ArrayList<BannerItem> mainItems = appUtils.db.getItems();
            // Load favorites from prefs
            storedFavs = loadFavorites();

            // Favorites found in the store are dropped, using BannerItem's equals through
            // contains. The rest are added under their upper-cased name unless an item with that
            // key already exists. If getItems returns null, contains throws, the exception is
            // caught, and no favorite is added.
            if (storedFavs != null && storedFavs.size() > 0) {

                try {
                    // Remove favorites that are already stored
                    for (int i = 0; i < storedFavs.size(); i++) {

                        // The index steps back after a removal so that the element which moved
                        // into this slot is checked next.
                        if (mainItems.contains(storedFavs.get(i)))
                            storedFavs.remove(i--);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Process cached array
                for (BannerItem f : storedFavs) {

                    // Avoid duplicates
                    if (!appUtils.db.hasItem(f.getName().toUpperCase())) {

                        // Store it
                        appUtils.db.addItem(f.getName().toUpperCase(), f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (appUtils.db.getItems() == null) {
                Log.d("thelistis", "null value ");
            } else {
                Log.d("thelistis", "top " + appUtils.db.getItems());
            }

            // The whole store is written back to "favslist", so the saved favorites mirror the db
            // after each build. A null list is saved as the text "null", which loadFavorites reads
            // back as null.
            saveFavorites(appUtils.db.getItems());

            Log.d("thelistis", "bottom ");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // save favorites
    public void saveFavorites(ArrayList<BannerItem> items) {

        try {

            SharedPreferences sPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPrefs.edit();

            Gson gson = new Gson();
            editor.putString("favslist", gson.toJson(items));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {

            // These actions are hidden on this page. If one item is missing, the exception stops
            // the rest from being hidden.
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    // check network
    public boolean isNetworkAvailable(Context context) {
        try {

            ConnectivityManager
                    connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Counts as online only when there is an active network that is connected. If the
            // check itself fails, the method returns true, so the adapter gets attached.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }

    public void setAdapterOrRetry(Context context, RecyclerView recyclerView, BannerAdapter adapter) {

        try {

            // The adapter is attached at once when online. Otherwise the retry dialog takes over
            // attaching it.
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                buildNoInternetDialog(context, recyclerView, adapter)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
