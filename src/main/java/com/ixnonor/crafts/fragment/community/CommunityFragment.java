/*
 * A fragment page that gates the "new and hot" video feed behind Firebase sign-in. Each onResume
 * checks the current user: signed out shows the reusable LoginDialog, and signed in dismisses it
 * and loads the feed once per view. The feed is fetched asynchronously into items, which the
 * adapter shares, so the callback refills that list in place and notifies. The loaded flag and
 * mview keep loads and late callbacks in step with the view's life.
 */
package com.ixnonor.crafts.fragment.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.others.BannerItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import favoritelist.ArticleAdapter;
import id.ApiClient;
import learn.japanese.language.speak.R;
import loginpopup.LoginDialog;

/**
 * The "new and hot" page: MainActivity's communityFragment tab, and CommunityActivity's content.
 * Signed out, it shows LoginDialog, whose button calls signIn(); signed in, it lists the new and
 * hot videos from the content server (a tap opens the player).
 */
public class CommunityFragment extends Fragment {

    View mview;
    RecyclerView newAndHotList;
    ProgressBar progressBar;
    TextView emptyText;
    LoginDialog loginDialog;
    ApiClient apiClient;
    ArticleAdapter adapter;
    /**
     * Shared with the adapter; it is cleared and refilled in place and never replaced.
     */
    ArrayList<BannerItem> items = new ArrayList<>();
    /**
     * True once a load has started for the current view; reset by onCreateView and on failure.
     */
    boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment, outliving views; its db is closed in onDestroy.
        apiClient = new ApiClient(requireContext(), null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.fragment_community, container, false);
        newAndHotList = mview.findViewById(R.id.newAndHotList);
        progressBar = mview.findViewById(R.id.newAndHotProgress);
        emptyText = mview.findViewById(R.id.newAndHotEmpty);
        newAndHotList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ArticleAdapter(getContext(), items);
        newAndHotList.setAdapter(adapter);
        loaded = false;
        return mview;
    }

    // Checked on every return to the page, so a sign-in made in NewLoginActivity shows the list
    // when the user comes back.
    @Override
    public void onResume() {
        super.onResume();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            showLoginDialog();
        } else {
            try {
                // Dismissing is wrapped because the dialog's window may already be gone.
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first signed-in resume after a new view or a failure fetches; later resumes
            // keep the shown list.
            if (!loaded) {
                loadNewAndHot();
            }
        }
    }

    void showLoginDialog() {
        try {
            // One dialog per view, reused across resumes; onDestroyView drops it.
            if (loginDialog == null) {
                loginDialog = new LoginDialog(requireContext(), requireActivity(),
                        getResources().getDisplayMetrics().widthPixels, this);
            }
            // The finishing check prevents showing a dialog on an activity that is closing.
            if (!loginDialog.isShowing() && !requireActivity().isFinishing()) {
                loginDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // LoginDialog's button
    public void signIn() {
        try {
            Intent loginintent = new Intent(getContext(), NewLoginActivity.class);
            // The "signIn" action tells NewLoginActivity which flow to run.
            loginintent.putExtra("dataAction", "signIn");
            startActivity(loginintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadNewAndHot() {
        // Set before the request so a resume while it is in flight does not start a second one.
        loaded = true;
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        String url = "https://recipes.example/otherapps/videoFeeds/new_and_hot_json.php" + apiClient.getQueryParams(requireContext());
        apiClient.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the view is destroyed; mview is null then, and the
                // views must not be touched.
                if (!isAdded() || mview == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                try {
                    // A parse exception is thrown before clear, so the previous items stay; a null
                    // result leaves the list empty.
                    ArrayList<BannerItem> videos = new Gson().fromJson(new String(responseBody),
                            new TypeToken<ArrayList<BannerItem>>() {
                            }.getType());
                    items.clear();
                    if (videos != null) {
                        items.addAll(videos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // The empty text shows only after a finished load with no rows.
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded() || mview == null) {
                    return;
                }
                // tried again the next time the page is resumed
                loaded = false;
                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        try {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginDialog = null;
        // Setting mview to null is what tells pending HTTP callbacks the view is gone.
        mview = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            if (apiClient != null) {
                apiClient.db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
