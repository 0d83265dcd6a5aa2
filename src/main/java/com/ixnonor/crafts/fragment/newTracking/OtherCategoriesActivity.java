/*
 * Shows a list of categories fetched for one app name, followed by an articles section found by
 * searching on a category name; both names come from the launching intent. onCreate saves the
 * intent extras to shared preferences and calls loadContent. When online, loadContent requests
 * categories only if no response is cached for the app name and language, and requests articles
 * either way; when offline it shows a retry dialog. A cached category response is shown at once
 * and fetched again when online, but a fresh response is only shown when nothing was cached, and
 * it is always saved. Category and article responses may arrive in either order, so
 * pendingArticles and adapter each check for the other before the articles section is added.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.ApiClient;
import adapter.CategoryAdapter;
import category.CategoryItem;
import articles.ArticleItem;

import learn.japanese.language.speak.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCategoriesActivity extends AppCompatActivity {
    /**
     * Preferences file named after the package. It holds cached category responses keyed "<app
     * name>_<language>_cat", the purchase and trial values read in parseArticles, and the
     * top-section values written in onCreate.
     */
    SharedPreferences prefs;
    ApiClient apiHelper;
    RecyclerView recyclerView;
    /**
     * sectionTitles and sectionPositions are parallel lists that pair a section label with an
     * index, and both are passed to the adapter. They are created once in onCreate and never
     * cleared, so every showCategories or showArticles call appends to them.
     */
    ArrayList<String> sectionTitles;
    ArrayList<Integer> sectionPositions;
    ProgressBar progressBar;
    /**
     * Stays null until showCategories gets past parsing; parseArticles and the category onFailure
     * handler read null as "no categories shown yet".
     */
    CategoryAdapter adapter = null;

    /**
     * Read from the is_phone resource in onCreate and onConfigurationChanged, then passed to the
     * adapter when showCategories builds it.
     */
    boolean isPhone = true;


    // articles parsed before showCategories made the adapter; it hands them on
    ArrayList<ArticleItem> pendingArticles = null;

    /**
     * Builds one item per element of the JSON array and hands them to the adapter. The adapter is
     * only created in showCategories, so an article response handled first waits in
     * pendingArticles until showCategories hands it on.
     */
    public void parseArticles(String response) {
        try {

            ArrayList<ArticleItem> articleItems = new ArrayList<>();
            JSONArray articles;
            articles = new JSONArray(response);

            // An empty array leaves pendingArticles unchanged, so no articles section is added. A
            // response that is not a JSON array throws and is caught at the end with the same
            // result.
            if (articles.length() > 0) {
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject articleObj = articles.getJSONObject(i);

                    // Each field has its own try, so a missing or wrongly typed field keeps its
                    // default of 0 or "" and the item is still added.
                    int articleId = 0;
                    String imageUrl = "", title = "", desc = "";
                    boolean isPurchased = false;

                    try {

                        if (articleObj.has("id")) {
                            articleId = articleObj.getInt("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (articleObj.has("title")) {
                            title = articleObj.getString("title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (articleObj.has("image")) {
                            imageUrl = articleObj.getString("image");

                            // Only the first entry of a comma-separated image list is kept, e.g.
                            // "a.jpg,b.jpg" gives "a.jpg". If the value is only commas, split
                            // returns an empty array; the exception is caught below and imageUrl
                            // keeps the raw value.
                            if (imageUrl.contains(",")) {
                                String imgUrl = imageUrl.split(",")[0];
                                if (imgUrl != null)
                                    imageUrl = imgUrl;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // The description is the first element of an array under this key. If the
                        // value is not an array, or the array is empty, desc stays "".
                        if (articleObj.has("decsription")) {
                            desc = articleObj.getJSONArray("decsription").getString(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // None of the checks here or below ever set isPurchased back to false, so any
                    // one of the four flags, the click count or the saved date unlocks the item.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                        isPurchased = true;
                    }

                    try {
                        int articleClickCount = prefs.getInt("articleClickNumber", 0);
                        // Fewer than two recorded clicks unlock the item: a count of 0 or 1 gives
                        // true, while 2 or more leaves it to the other checks.
                        if (articleClickCount < 2) {
                            isPurchased = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        String savedDate = prefs.getString("articlePurchaseDate", "");
                        // An empty saved date skips the check. A string that does not match the
                        // pattern throws a ParseException, which is caught and changes nothing.
                        if (!savedDate.equals("")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date oldDate = simpleDateFormat.parse(savedDate);
                            Date currentDate = new Date(System.currentTimeMillis()); // Current time
                            // subtract dates to calculate days difference
                            long days, mins;
                            long timeDiff = currentDate.getTime() - (oldDate != null ? oldDate.getTime() : 0);
                            // 1000*60*60*24 is 86,400,000 and fits in an int. Integer division
                            // truncates, so a date saved 13 days 23 hours ago gives 13 and
                            // unlocks, while one saved exactly 14 days ago gives 14 and does not.
                            days = (timeDiff / (1000 * 60 * 60 * 24));
                            mins = (timeDiff / (1000 * 60));
                            if (days < 14) {
                                isPurchased = true;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Inserting at index i is the same as appending here, because i always equals
                    // the list's current size.
                    articleItems.add(i, new ArticleItem("", title, articleId, imageUrl, desc, isPurchased));
                }
                // The list is stored before the adapter check so that showCategories can hand it
                // on if the categories arrive later.
                pendingArticles = articleItems;
                if (adapter != null) {
                    showArticles();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends an "articles" entry at index 0 to both shared lists and passes them to the adapter
     * along with pendingArticles. Each call adds another such entry.
     */
    void showArticles() {
        sectionTitles.add("articles");
        sectionPositions.add(0);
        adapter.setArticles(pendingArticles, sectionTitles, sectionPositions);
    }

    public void showCategories(String response) {
        try {
            // The progress bar is hidden first, so it also goes away when parsing below fails.
            progressBar.setVisibility(View.GONE);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen width in pixels is passed to the adapter.
            int width = displayMetrics.widthPixels;

            sectionTitles.add("topImage");
            sectionPositions.add(0);

            // Invalid JSON throws here and is caught below: adapter stays null, but "topImage" has
            // already been appended to the lists.
            JSONArray catArray = new JSONArray(response);

            ArrayList<CategoryItem> catList = new ArrayList<>();

            for (int i = 0; i < catArray.length(); i++) {
                String catName = "", catImage = "";
                // A missing field leaves an empty string. An element that is not an object throws
                // and abandons the whole list.
                if (catArray.getJSONObject(i).has("category")) {
                    catName = catArray.getJSONObject(i).getString("category");
                }

                if (catArray.getJSONObject(i).has("imgurl")) {
                    catImage = catArray.getJSONObject(i).getString("imgurl");
                }

                catList.add(i, new CategoryItem(catName, catImage));
                // Every category adds the literal label "catName" with its own index; with three
                // categories the titles end up topImage, catName, catName, catName and the
                // positions 0, 0, 1, 2.
                sectionTitles.add("catName");
                sectionPositions.add(i);

            }
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Each call builds a new layout manager and adapter, which replace any earlier ones on
            // the RecyclerView.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new CategoryAdapter(this, this, catList, apiHelper, sectionTitles, sectionPositions, width, isPhone);
            recyclerView.setAdapter(adapter);
            // Articles that were parsed before the adapter existed are shown now.
            if (pendingArticles != null) {
                showArticles();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void fetchArticles(String catName) {
        try {
            // The category name is URL-encoded as UTF-8, e.g. "Arts & Crafts" becomes
            // "Arts+%26+Crafts". A null name makes encode throw, and the catch below means no
            // request is sent.
            String pathUrl = "https://blogs.example/blog-editing-console/blogs-search-api.php?query=" + URLEncoder.encode(catName, "UTF-8");
            pathUrl = pathUrl + apiHelper.getExtraParams(this);

            apiHelper.getHttpClient().get(this, pathUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform's default charset. The empty
                        // onFailure below means a failed search simply adds no articles section.
                        String response = new String(responseBody);
                        parseArticles(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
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

    void fetchCategories(String name) {
        try {
            // The name is used unencoded both as a path segment and as the appname parameter,
            // after whatever getQueryParams returns.
            String url = "https://videos.example/videos_api/cdn/" + name;

            url = url + apiHelper.getQueryParams(this);
            url = url + "&appname=" + name;
            Log.d("premiumidUrl", url);


            apiHelper.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        try {
                            // The cache key is "<name>_<language>_cat", with the language
                            // defaulting to "en"; name "crafts" with language "de" gives
                            // "crafts_de_cat". The response is shown only when nothing was cached,
                            // then saved as received, so an already cached screen only changes on
                            // the next launch.
                            String lastCatResponse = prefs.getString(name + "_" + prefs.getString("languageset", "en") + "_cat", "");
                            if (lastCatResponse.equals("")) {
                                showCategories(response);
                            }

                            prefs.edit().putString(name + "_" + prefs.getString("languageset", "en") + "_cat", response).apply();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // With no categories shown, the progress bar goes and the offline message shows.
                    if (adapter == null) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(OtherCategoriesActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.d("premiumidUrl", url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a dialog that cannot be cancelled. Retry checks the network again and repeats
     * loadContent's steps, or builds and shows a fresh dialog through createDialog if still
     * offline; Cancel finishes the context as an Activity. Returns null if building fails, and the
     * caller's show() then throws inside the caller's own try.
     */
    private android.app.AlertDialog buildNoConnectionDialog(final Context context, final String appPackageName, final String catName) {
        android.app.AlertDialog dialog = null;
        try {
            dialog = new android.app.AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    String response = prefs.getString(appPackageName + "_" + prefs.getString("languageset", "en") + "_cat", "");
                                    if (response.equals("")) {
                                        fetchCategories(appPackageName);
                                    }
                                    fetchArticles(catName);
                                } else {
                                    createDialog(OtherCategoriesActivity.this, context, appPackageName, catName).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return dialog;
    }

    public boolean isNetworkAvailable(Context context) {
        // Returns false only when the lookup succeeds and finds no connected active network. Any
        // exception, such as a null ConnectivityManager, returns true, so the requests are still
        // tried.
        boolean presentStatus = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                presentStatus = true;

            } else {
                presentStatus = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            presentStatus = true;
        }
        return presentStatus;
    }

    public void loadContent(Context context, String appPackageName, String catName) {
        try {
            if (isNetworkAvailable(context)) {
                // The articles request goes out whether or not categories are cached; only the
                // category request depends on the cache.
                String response = prefs.getString(appPackageName + "_" + prefs.getString("languageset", "en") + "_cat", "");
                if (response.equals("")) {
                    fetchCategories(appPackageName);
                }

                fetchArticles(catName);
            } else {
                buildNoConnectionDialog(context, appPackageName, catName).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Static entry point that the Retry listener uses to build a fresh dialog for the given
     * activity.
     */
    static android.app.AlertDialog createDialog(OtherCategoriesActivity activity, Context context, String appPackageName, String catName) {
        return activity.buildNoConnectionDialog(context, appPackageName, catName);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.activity_other_categories);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // isPhone is read again, so the next showCategories call passes the value for the new
            // configuration.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_categories);

        // prefs and apiHelper must be set before loadContent, because its requests and their
        // callbacks use both.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        apiHelper = new ApiClient(this, null, null);

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        recyclerView = findViewById(R.id.subCatDataListRV);

        progressBar = findViewById(R.id.catProgressBar);

        // The lists must exist before loadContent runs, because showCategories and showArticles
        // append to them.
        sectionTitles = new ArrayList<>();
        sectionPositions = new ArrayList<>();

        String catName = "";
        try {
            // getStringExtra returns null for a missing extra, so these values can be null despite
            // their "" defaults.
            catName = getIntent().getStringExtra("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imageUrl = "";
        try {
            imageUrl = getIntent().getStringExtra("image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String desc = "";
        try {
            desc = getIntent().getStringExtra("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appPackageName = "";
        try {
            appPackageName = getIntent().getStringExtra("package_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The four values are saved before loading so they are in place for later readers; apply
        // writes them asynchronously.
        prefs.edit().putString("otherCatTopImage", imageUrl).apply();
        prefs.edit().putString("otherCatTopName", catName).apply();
        prefs.edit().putString("currentAppName", appPackageName).apply();
        prefs.edit().putString("otherCatTopDesc", desc).apply();

        loadContent(this, appPackageName, catName);

        // With a cached response the categories are shown at once and fetched again when online.
        // With none, the progress bar stays until fetchCategories succeeds or fails.
        String response = prefs.getString(appPackageName + "_" + prefs.getString("languageset", "en") + "_cat", "");
        if (response.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            showCategories(prefs.getString(appPackageName + "_" + prefs.getString("languageset", "en") + "_cat", ""));
            if (isNetworkAvailable(this)) {
                fetchCategories(appPackageName);
            }
        }
        Log.d("safefa", "name: " + catName);
        Log.d("safefa", "package_name: " + appPackageName);
    }
}
