/*
 * One activity hosts several second-level screens, choosing one from its launch intent. Video
 * lists and the "new and hot" style feeds come from the content server as JSON arrays of
 * BannerItem parsed by Gson. Searching and article reading are delegated to fragments in
 * second_container. Pages and the video player use the shared WebView, and playing a video also
 * updates the daily video streak kept in SharedPreferences. The ApiClient built in onCreate
 * supplies the HTTP client, query parameters and favourites database, and its database is closed
 * in onDestroy.
 */
package com.ixnonor.crafts.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.ixnonor.crafts.fragment.SearchFragment;
import com.ixnonor.crafts.others.BannerItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import favoritelist.ArticleAdapter;
import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * The second-level screens, chosen by the intent's extras: a category's video list
 * ("videofragment"), a video with its favourite toggle ("playerfragment",
 * "playerShortsFavfragment"), a web page ("fragment" = "webview" with Bundle "args") and the
 * search ("searchFragment") and the article reader ("articlefragment", with the article's "id").
 */
public class SecondMainActivity extends AppCompatActivity {

    /**
     * Public so hosted fragments can reach it; its db backs the favourite button and is closed in
     * onDestroy.
     */
    public ApiClient apiClient;
    TextView titleView;
    TextView channelView;
    WebView webView;
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        apiClient = new ApiClient(this, null, null);
        titleView = findViewById(R.id.secondTitle);
        channelView = findViewById(R.id.secondChannel);
        webView = findViewById(R.id.secondWebView);
        list = findViewById(R.id.secondList);
        // Without a WebViewClient, link navigation would leave the WebView for an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The extras are tested in this order and the first match wins; an intent with none of
        // them leaves every content view hidden.
        if (getIntent().getBooleanExtra("videofragment", false)) {
            showVideos(getIntent().getStringExtra("code"), getIntent().getStringExtra("name"));
        } else if (getIntent().getBooleanExtra("playerfragment", false)
                || getIntent().getBooleanExtra("playerShortsFavfragment", false)) {
            showPlayer();
        } else if ("webview".equals(getIntent().getStringExtra("fragment"))) {
            showPage(getIntent().getBundleExtra("args"));
        } else if (getIntent().getBooleanExtra("searchFragment", false)) {
            showSearch();
        } else if (getIntent().getBooleanExtra("articlefragment", false)) {
            showArticles(getIntent().getStringExtra("id"));
        }
    }

    // an empty or missing id opens the feed from its start
    void showArticles(String id) {
        titleView.setVisibility(View.GONE);
        findViewById(R.id.second_container).setVisibility(View.VISIBLE);
        ArticleSlidingFragment fragment = new ArticleSlidingFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.second_container, fragment).commit();
    }

    void showSearch() {
        titleView.setText(R.string.nav_title_search);
        findViewById(R.id.second_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.second_container, new SearchFragment()).commit();
    }

    /**
     * Each row comes from the category_videos endpoint, with the category code URL-encoded so
     * spaces or symbols in it don't break the query.
     */
    void showVideos(String code, String name) {
        titleView.setText(name);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this));
        try {
            // Any exception while building the URL or starting the request is caught and only
            // logged, leaving the list without an adapter.
            String url = "https://videos.example/videos_api/category_videos.php" + apiClient.getQueryParams(this)
                    + "&category=" + URLEncoder.encode(code, "UTF-8");
            apiClient.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is read as a JSON array of BannerItem; ArticleAdapter renders the
                    // rows and handles their taps.
                    ArrayList<BannerItem> videos = new Gson().fromJson(new String(responseBody),
                            new TypeToken<ArrayList<BannerItem>>() {
                            }.getType());
                    list.setAdapter(new ArticleAdapter(SecondMainActivity.this, videos));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the streak first, so opening a video counts even if the page never loads; the video
     * itself is rebuilt from the intent extras.
     */
    void showPlayer() {
        countStreakDay();
        BannerItem video = new BannerItem();
        video.setCode(getIntent().getStringExtra("code"));
        video.setTitle(getIntent().getStringExtra("title"));
        video.setName(video.getTitle());
        video.setChannel(getIntent().getStringExtra("channel"));
        video.setCategory(getIntent().getStringExtra("category"));
        video.setThumbnailUrl(getIntent().getStringExtra("thumbnailUrl"));
        titleView.setText(video.getTitle());
        channelView.setText(video.getChannel());
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl("https://www.youtube.com/embed/" + video.getCode());
        Button favorite = findViewById(R.id.favoriteButton);
        favorite.setVisibility(View.VISIBLE);
        // The favourite key is the upper-cased title, so titles differing only in case share one
        // entry; String.valueOf turns a missing title into the key "NULL".
        String key = String.valueOf(video.getName()).toUpperCase();
        favorite.setText(apiClient.db.hasItem(key) ? R.string.favorite_saved : R.string.favorite_add);
        // A tap only adds or overwrites the entry under the key; nothing here removes it.
        favorite.setOnClickListener(v -> {
            apiClient.db.addItem(key, video);
            favorite.setText(R.string.favorite_saved);
        });
    }

    // The video streak counts days in a row: a day's first video makes it one more when the last
    // counted day was yesterday, else 1. MainActivity shows the card when it changes.
    void countStreakDay() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Locale.US keeps the stored month names the same whatever language the app runs in, so
        // stored and computed days keep comparing equal.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        // From here day holds yesterday, used only in the comparison below.
        day.add(Calendar.DATE, -1);
        String lastDay = prefs.getString("lastVideoStreakDay", "");
        // Later videos on the same day change nothing, so only the day's first video counts.
        if (lastDay.equals(today)) {
            return;
        }
        int count = prefs.getInt("VideoStreakCount", 0);
        // With count 3 and lastDay yesterday, newCount is 4; after a gap it is 1; an empty lastDay
        // on first use also gives 1.
        int newCount = lastDay.equals(format.format(day.getTime())) ? count + 1 : 1;
        SharedPreferences.Editor editor = prefs.edit().putString("lastVideoStreakDay", today).putInt("VideoStreakCount", newCount)
                .putInt("HighestVideoStreakCount", Math.max(newCount, prefs.getInt("HighestVideoStreakCount", 0)));
        // Restarting a streak that was already 1 leaves the count unchanged, so no flag is set; a
        // reset from 5 to 1 does set it.
        if (newCount != count) {
            editor.putBoolean("streakIncreased", true);
        }
        editor.apply();
    }

    /**
     * The "#noparams" marker strips itself and blocks parameters; otherwise parameters are added
     * only when args asks and the URL is not empty.
     */
    void showPage(Bundle args) {
        titleView.setText(args.getString("title"));
        String url = args.getString("url", "");
        if (url.contains("#noparams")) {
            url = url.replace("#noparams", "");
        } else if (args.getBoolean("params") && !url.isEmpty()) {
            // A URL that already has a query gets the extra-parameter string; otherwise it gets
            // the query-parameter string.
            url = url + (url.contains("?") ? apiClient.getExtraParams(this) : apiClient.getQueryParams(this));
        }
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Closed before super so the database opened with this activity's ApiClient does not
        // outlive it.
        apiClient.db.close();
        super.onDestroy();
    }
}
