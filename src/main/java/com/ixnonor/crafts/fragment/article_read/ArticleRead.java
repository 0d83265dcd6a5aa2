/*
 * Shows a list of articles that are fetched as JSON and cached in shared preferences, so the list
 * can appear from the cache before any network reply. onViewCreated reads the preferences and
 * parses any cached JSON through parseArticles and displayArticles. It then logs an analytics
 * event and calls fetchArticles when the cache is empty or was last refreshed on an earlier
 * calendar day. fetchArticles builds the request URL, then either does a first download behind a
 * snackbar or a background refresh that re-parses only when the item count changes. parseArticles
 * turns each JSON object into an ArticleItem with a free-access flag, and the adapter is attached
 * only while a network is connected; otherwise a retry dialog appears.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import id.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import callback.ResultCallback;

import learn.japanese.language.speak.R;

import loader.RequestLoader;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import articles.ArticleAdapter;
import articles.ArticleItem;

public class ArticleRead extends Fragment {
    /**
     * Set in onCreateView; used for findViewById and as the anchor for the snackbar.
     */
    View rootView;
    /**
     * Package-named preferences, set in onViewCreated. fetchArticles and parseArticles read this
     * field, so they depend on onViewCreated having run first.
     */
    SharedPreferences prefs;
    private RecyclerView articleList;

    /**
     * Screen size in pixels, filled in onViewCreated; only the width is passed to the adapter.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Modal dialog shown when the adapter cannot be attached for lack of a network. Retry attaches
     * the adapter if a network is now connected, or else shows a new dialog of the same kind.
     * Cancel dismisses the dialog and navigates the host MainActivity to the newTrackHomeFragment
     * destination. It also selects the matching bottom-navigation item so the bar agrees with the
     * screen shown.
     */
    private AlertDialog buildRetryDialog(final Context context,
                                         final RecyclerView recyclerView,
                                         final ArticleAdapter articleAdapter) {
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
                                    recyclerView.setAdapter(articleAdapter);
                                else
                                    buildRetryDialog(context, recyclerView, articleAdapter).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment,null);
                                    BottomNavigationView bottomNavigationView=((MainActivity) getActivity()).findViewById(R.id.nav_view_keto);
                                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);
        return rootView;
    }

    /**
     * Builds the request URL from the app_article_url resource plus ApiClient query parameters. It
     * then appends appname values that depend on package and language, plus fixed paging
     * parameters. Finally it chooses one of two load paths depending on whether a cached list
     * exists.
     */
    public void fetchArticles() {
        try {

            // Assumes a MainActivity host; if the cast fails, the outer catch ends the method
            // without making a request.
            ApiClient apiClient = ((MainActivity) getActivity()).apiClient;

            String url = getContext().getString(R.string.app_article_url);
            url += apiClient.getQueryParams(getActivity());
            // For two package names the appname depends on the saved language. A language with no
            // branch, including the default en, adds no appname. Example: languageset ar in the
            // first package appends that package name with the _ar suffix.
            if (getContext().getPackageName().equals("com.vendor.ketorecipes")) {
                if (prefs.getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=com.vendor.ketorecipes_ar";
                } else if (prefs.getString("languageset", "en").equals("ru")) {
                    url = url + "&appname=com.vendor.ketorecipes_ru";
                } else if (prefs.getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=com.vendor.ketorecipes_fr";

                } else if (prefs.getString("languageset", "en").equals("es")) {
                    url = url + "&appname=com.vendor.ketorecipes_es";

                } else if (prefs.getString("languageset", "en").equals("pl")) {
                    url = url + "&appname=com.vendor.ketorecipes_pl";

                }
            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (prefs.getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=learn.all.anime.drawing_ar";
                } else if (prefs.getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=learn.all.anime.drawing_fr";
                } else if (prefs.getString("languageset", "en").equals("th")) {
                    url = url + "&appname=learn.all.anime.drawing_th";
                }
            }


            try {
                // Maps one more package name to a different appname value, independent of the
                // language branches above.
                if (getActivity().getPackageName().equals("com.vendor.kidscrafts")) {
                    url += "&appname=com.vendor.crafts";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Requests page 1 with up to 60 items in a single call.
                url += "&vendor&page=1&num=60";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // First-load path: nothing is cached yet, so the user sees an indefinite snackbar
            // until the reply arrives.
            if (prefs.getString("jsonval", "") == null || prefs.getString("jsonval", "").trim().equals("")) {

                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                Snackbar snackbar = null;
                // Checks mobile data, then Wi-Fi. 'Downloading'
                // is shown if either is connected, 'no internet' otherwise. Without a mobile
                // network only Wi-Fi is checked.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                    else
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                } else {
                    if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                    else
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                }
                // snackbar is assigned by one of the branches above unless a network lookup
                // throws.
                snackbar.show();
                try {
                    // An effectively final copy, so the callback can update or dismiss the same
                    // snackbar.
                    Snackbar finalSnackbar = snackbar;
                    RequestLoader.with(getContext()).load(url).asJson().setCallback(new ResultCallback<com.google.gson.JsonArray>() {
                        @Override
                        public void onResult(Exception e, com.google.gson.JsonArray result) {
                            // A null result leaves the preferences untouched, and the snackbar
                            // then tells the user they are offline.
                            if (result == null) {
                                finalSnackbar.setText(R.string.no_internet);
                            } else {
                                // Stores the item count next to the JSON so the refresh path can
                                // detect a change in size. The list is parsed and shown directly
                                // from this reply.
                                prefs.edit().putInt("jsonvalLength", result.size()).apply();
                                prefs.edit().putString("jsonval", "" + result).apply();
                                parseArticles("" + result);
                                if (finalSnackbar.isShown())
                                    finalSnackbar.dismiss();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Refresh path: a cached list is already on screen, and this request runs in
                    // the background without a snackbar. A null result changes nothing.
                    RequestLoader.with(getContext()).load(url).asJson().setCallback(new ResultCallback<com.google.gson.JsonArray>() {
                        @Override
                        public void onResult(Exception e, com.google.gson.JsonArray result) {
                            if (result != null) {
                                // The cached list is replaced at most once a day
                                try {
                                    // The date string holds day, short month and year in the
                                    // default locale. Two calls on the same day therefore give
                                    // equal strings, and the second one skips the overwrite.
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    final String formattedDate = df.format(c);
                                    if (!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                                            .getString("articleSeed", "").equals(formattedDate)) {
                                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit()
                                                .putString("articleSeed", formattedDate).apply();
                                        prefs.edit().putString("jsonval", "" + result).apply();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // Re-parses only when the item count differs from the last stored
                                // count, for example 60 stored and 58 received. A reply with the
                                // same count but different content is not shown again here. The
                                // count is saved in either case.
                                if (prefs.getInt("jsonvalLength", 0) != result.size())
                                    parseArticles("" + result);
                                prefs.edit().putInt("jsonvalLength", result.size()).apply();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a connected active network. If the lookup throws, the initial true is
     * returned.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Must run before fetchArticles and parseArticles, both of which read prefs.
            prefs = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;

            // JSON cached in an earlier session is shown at once, before any network request.
            String response = prefs.getString("jsonval", "");

            if (response != null && !response.trim().equals("")) {
                parseArticles(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle event = new Bundle();

            // The event records the saved language (default en) and the package name.
            event.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            event.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ArticleTabClicked", event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty cache triggers a fetch at once. Otherwise fetching happens at most once per
        // calendar day, and the day is saved under articleDataSeed before the request, so a failed
        // request is not repeated from here on the same day.
        if (prefs.getString("jsonval", "").equals("")) {
            fetchArticles();
        } else {
            try {
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                final String formattedDate = df.format(c);
                if (!prefs.getString("articleDataSeed", "").equals(formattedDate)) {
                    prefs.edit().putString("articleDataSeed", formattedDate).apply();
                    fetchArticles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Attaches the adapter only while a network is connected, so even cached articles stay hidden
     * offline until Retry succeeds.
     */
    public void setAdapterIfOnline(final Context context,
                                   final RecyclerView recyclerView,
                                   final ArticleAdapter articleAdapter) {
        try {
            if (isNetworkAvailable(context))
                recyclerView.setAdapter(articleAdapter);
            else
                buildRetryDialog(context, recyclerView, articleAdapter).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole item list from a JSON array string and passes it to displayArticles. If
     * the string is not a valid array, or an element is not an object, the outer catch skips
     * display entirely.
     */
    public void parseArticles(String articles) {
        ArrayList<ArticleItem> articleItems = null;
        try {
            articleItems = new ArrayList<>();
            JSONArray itemsArray = new JSONArray(articles);
            for (int i = 0; i < itemsArray.length(); i++) {
                // Each field starts at a default and keeps it when its key is missing or has the
                // wrong type, so a bad field never drops the article.
                String author = "";
                int articleId = 0;
                String title = "";
                String image = "";
                String description = "";
                boolean freeAccess = false;

                JSONObject objectAtIndex = itemsArray.getJSONObject(i);
                try {
                    if (objectAtIndex.has("Author"))
                        author = objectAtIndex.getString("Author");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (objectAtIndex.has("id"))
                        articleId = objectAtIndex.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (objectAtIndex.has("Title"))
                        title = objectAtIndex.getString("Title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // img and decsription (keys spelled as in the data) are arrays, and only their
                    // first element is used. An empty array throws JSONException and leaves the
                    // empty-string default.
                    if (objectAtIndex.has("img")) {
                        image = objectAtIndex.getJSONArray("img").getString(0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (objectAtIndex.has("decsription")) {
                        description = objectAtIndex.getJSONArray("decsription").getString(0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // freeAccess becomes true when any one of three conditions holds: a purchase or
                // subscription flag, fewer than two recorded article clicks, or an article
                // purchase within the last 14 days. These flags are read again for every item.
                if (prefs.getBoolean("purchased", false) ||
                        prefs.getBoolean("monthlySubscribed", false) ||
                        prefs.getBoolean("sixMonthSubscribed", false) ||
                        prefs.getBoolean("ConsumablePremiumFullApp", false))
                    freeAccess = true;

                try {
                    // Example: an articleClickNumber of 0 or 1 grants access; 2 or more leaves the
                    // decision to the other checks.
                    if (prefs.getInt("articleClickNumber", 0) < 2)
                        freeAccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String articlePurchaseString = prefs.getString("articlePurchaseDate", "");
                    if (!articlePurchaseString.equals("")) {
                        // Parsed as yyyy-MM-dd HH:mm:ss in the default locale. Text in any other
                        // shape throws and is caught, leaving freeAccess as it was.
                        Date articlePurchaseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .parse(articlePurchaseString);
                        long articlePurchaseTimeMillis = articlePurchaseTime != null ? articlePurchaseTime.getTime() : (long) 0;
                        long difference = System.currentTimeMillis() - articlePurchaseTimeMillis;
                        // Integer division by 86,400,000 ms rounds down. So 13 days 23 hours
                        // counts as 13 and still grants access, while exactly 14 days does not.
                        long daysFromPurchase = difference / (1000 * 60 * 60 * 24);
                        long minutesFromPurchase = difference / (1000 * 60);
                        if (daysFromPurchase < 14)
                            freeAccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Index i follows the JSON order, since exactly one item is appended per loop
                // step.
                articleItems.add(i, new ArticleItem(author, title, articleId, image, description, freeAccess));

            }
            displayArticles(articleItems);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets up the RecyclerView with a vertical LinearLayoutManager on every call. The new adapter
     * replaces the old one only if setAdapterIfOnline finds a network.
     */
    public void displayArticles(ArrayList<ArticleItem> articleItems) {
        try {
            articleList = rootView.findViewById(R.id.articleRecyclerView);
            // Keeps up to 20 off-screen item views ready to rebind without inflating them again.
            articleList.setItemViewCacheSize(20);
            articleList.setDrawingCacheEnabled(true);
            articleList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager verticalLayoutManager
                    = new LinearLayoutManager(getActivity());
            articleList.setLayoutManager(verticalLayoutManager);


            ArticleAdapter articleAdapter = new ArticleAdapter(
                    getActivity(), getActivity(), articleItems, screenWidth);
            setAdapterIfOnline(getContext(), articleList, articleAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
