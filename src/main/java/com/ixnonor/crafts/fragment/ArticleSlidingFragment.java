/*
 * Shows a swipeable pager of articles downloaded as a JSON array. Each page is built from a title,
 * a lead image and paragraph blocks with optional images, and a text-to-speech reader speaks the
 * article one paragraph at a time. onCreateView inflates the view once, attaches the adapter and
 * page listener, then calls loadArticles when a network is present. The response fills the shared
 * articles list, reverses it and notifies the adapter, then starts ArticleLoadTask, which hides
 * the progress overlay and requests a short share link for the first article. One TextToSpeech
 * engine and two indices, ttsSentenceIndex and ttsArticleIndex, are shared by every page: a page
 * swipe resets the sentence index and stops speech, and the engine's completion callback advances
 * to the next paragraph.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article;

import cz.msebera.android.httpclient.Header;

import learn.japanese.language.speak.R;

import id.ApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * State lives on the fragment instance rather than the view: because rootView is cached, a
 * repeated onCreateView returns the same view with its pages and skips the whole load sequence.
 */
public class ArticleSlidingFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and outlives this fragment; onCreateView sets it
     * to true.
     */
    public static boolean isShown = false;
    /**
     * Non-null after the first onCreateView, which is what makes later calls return early with the
     * existing view.
     */
    View rootView;
    /**
     * Covers the pager from creation until the request either fails or ArticleLoadTask finishes.
     */
    private View progressView;
    ArticlePagerAdapter pagerAdapter;
    public CustomViewPager viewPager;
    /**
     * The single list behind the pager, the share links and the reader; it stays empty until
     * onSuccess appends and reverses the parsed items.
     */
    private ArrayList<Article> articles;
    /**
     * Fragment-wide rather than per page, so the end-of-article Snackbar appears at most once for
     * this fragment instance whichever page is scrolled.
     */
    boolean swipeHintShown = false;
    boolean articleFlag = false, pageFlag = false;
    /**
     * Persisted under the "scrolled" preference key and becomes true once a page past index 1 is
     * selected; ArticleLoadTask's timer reads it to choose its hint.
     */
    boolean scrolled = false;
    /**
     * Filled from the "id" argument; when non-empty, loadArticles requests that one article by id
     * instead of the general feed.
     */
    String articleId = "";
    View tutorialOverlay;
    /**
     * Supplies the HTTP client and the query strings for loadArticles; taken from the host
     * activity when possible, otherwise built here.
     */
    ApiClient contentHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the fragment never receives onOptionsItemSelected for menu taps.
        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShown = true;

        // Later calls reuse the cached view, so the network load and listener setup run only once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager,
                    container, false);
            try {
                // If the host is not a SecondMainActivity the cast throws, and the catch below
                // builds a fresh client instead.
                contentHelper = ((SecondMainActivity) getActivity()).apiClient;
                if (contentHelper == null) {
                    contentHelper = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e3) {
                contentHelper = new ApiClient(getActivity(), null, null);
            }

            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // A click listener makes the overlay clickable, so touches stop at the overlay and
                // do not reach the pager while articles are loading.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Do nothing - consume tap
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                // The engine is created here but binds asynchronously; its language is only set
                // later, inside onInit.
                initTts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The language value comes from the "languageset" preference, defaulting to "en"
                // when unset.
                Bundle params = new Bundle();
                SharedPreferences prefs = getActivity()
                        .getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE);
                params.putString("language", prefs.getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageLoaded", params);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // With no arguments getArguments returns null; the exception is caught and
                // articleId stays empty, which selects the general feed.
                articleId = getArguments().getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                articles = new ArrayList<Article>();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                // getCount reads articles.size(), so the list has to exist before the adapter is
                // attached to the pager.
                pagerAdapter = new ArticlePagerAdapter(getContext());
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                ApiClient.trackEvent("Articles page", "Loaded", ApiClient.tracker, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Restoring the flag from preferences means a user who swiped past the second page
                // earlier is treated as scrolled in later sessions too.
                scrolled = getActivity().getSharedPreferences(
                        getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewPager = rootView.findViewById(R.id.viewpager);

            try {
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                // The overlay starts hidden; page selection past the first page and the
                // ArticleLoadTask timer both hide it again.
                tutorialOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            viewPager.setAdapter(pagerAdapter);

            // Page events drive the reader's shared state and the share-link prefetch; nothing is
            // spoken from here.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    try {
                        // Any scroll movement rewinds the sentence position and silences the
                        // reader, so after a swipe the listen button starts again from the first
                        // paragraph.
                        ttsSentenceIndex = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(final int position) {
                    try {
                        // onDone reads its next paragraph from this index, so after a swipe it
                        // follows the newly selected page.
                        ttsArticleIndex = position;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        try {
                            // Share links are fetched for the current page and the next one, so
                            // the next link is usually ready before that page is reached. On the
                            // last page, position + 1 is out of range. The exception is caught here so
                            // the code below still runs.
                            if (articles.get(position).getShareLink() == null || articles.get(position).getShareLink().isEmpty()) {
                                loadShareLink(position, getActivity());
                            }
                            if (articles.get(position + 1).getShareLink() == null || articles.get(position + 1).getShareLink().isEmpty()) {
                                loadShareLink(position + 1, getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reaching the third page or later counts as having scrolled. For example,
                        // selecting position 2 sets the flag, saves it, and logs the swipe event;
                        // the event is logged again on every later selection past position 1.
                        if (position > 1) {
                            scrolled = true;
                            getActivity().getSharedPreferences(
                                    getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled", true).apply();
                            try {
                                Bundle params = new Bundle();
                                SharedPreferences prefs = getActivity()
                                        .getSharedPreferences(getActivity().getPackageName(),
                                                Context.MODE_PRIVATE);
                                params.putString("language", prefs.getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(getActivity())
                                        .logEvent("articlePageSwipedforNext", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Any page after the first hides the tutorial overlay.
                        if (position > 0) {
                            try {
                                tutorialOverlay.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Offline, nothing is requested and ArticleLoadTask never runs, so the progress
            // overlay is hidden here and the offline message shows.
            if (ApiClient.hasNetwork(getContext(), true)) {
                loadArticles();
            } else {
                progressView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stopping speech here and in onPause keeps reading from continuing once the fragment is
        // gone or hidden; at destroy the engine is also let go.
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * The twitter menu item is reported as handled without doing anything; every other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        if (id == R.id.twitter) {
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a long dynamic link to the article page for the given index, then asks for it to be
     * shortened; the short link is stored on that Article only when the request succeeds. Until
     * then the link stays empty, so onPageSelected asks again the next time that page or its
     * predecessor is selected. An index outside the list throws at articles.get before any request
     * is made, and every caller catches that.
     */
    void loadShareLink(final int index, Activity context) {
        Uri uri = FirebaseDynamicLinks.getInstance().createDynamicLink().
                setLink(Uri.parse("https://recipes.example/article/" + articles.get(index).getId())).
                setDomainUriPrefix("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(13).build())
                .buildDynamicLink()
                .getUri();

        // The long link built above becomes the deep link of this second builder, which produces
        // the short form asynchronously.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("links.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(context, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try {
                            // A failed shortening is ignored, leaving the article without a link.
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                // Concatenating with an empty string stores the Uri's string form.
                                articles.get(index).setShareLink(shortLink + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Builds one scrollable article view per position; the view itself serves as the page key,
     * which is why isViewFromObject compares by identity.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // Zero until the response is parsed, so the pager shows no pages while loading or
            // after a failed request.
            return articles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            try {
                // These events fire every time a page view is built. Because getItemPosition
                // returns POSITION_NONE, every notifyDataSetChanged rebuilds the pages, so the
                // same article can be reported more than once.
                ApiClient.trackEvent("Article loaded", articles.get(position).getId(), ApiClient.tracker, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ApiClient.trackEvent("Article loaded name", articles.get(position).getTitle(), ApiClient.tracker, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Building any page other than the first is counted as a swipe.
            if (position > 0) {
                try {
                    ApiClient.trackEvent("Article swiped", articles.get(position).getId(), ApiClient.tracker, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ViewGroup itemView = null;
            try {
                // The page is inflated without attaching and then added explicitly, which is what
                // instantiateItem must do before returning the view.
                itemView = (ViewGroup) LayoutInflater.from(context).inflate(
                        R.layout.article_layout_new, container,
                        false);
                container.addView(itemView);
                final TextView authorText = itemView.findViewById(R.id.authorText);
                TextView dateText = itemView.findViewById(R.id.dateText);
                TextView mainTitle = itemView.findViewById(R.id.main_title);
                final ImageView mainImage = itemView.findViewById(R.id.main_image);
                final LinearLayout listenButton = itemView.findViewById(R.id.listen_button);
                final LinearLayout listenButtonOn = itemView.findViewById(R.id.listen_button_on);
                final CardView ttsControlView = itemView.findViewById(R.id.ttsControlView);
                ImageView skipPrevious = itemView.findViewById(R.id.skipPrevious);
                final ImageView playAndPause = itemView.findViewById(R.id.playAndPause);
                ImageView stopTtsBtn = itemView.findViewById(R.id.stopTtsBtn);
                ImageView skipNext = itemView.findViewById(R.id.skipNext);

                // There is one engine per fragment: each page keeps its listener, and a tap on a
                // page's listen button hands the engine that page's, so its buttons come back.
                final UtteranceProgressListener[] pageListener = {null};
                try {
                    if (tts != null) {
                        // Building a page installs that page's listener, so the most recently
                        // built page owns the engine's callbacks until a listen tap reinstalls
                        // another page's listener.
                        tts.setOnUtteranceProgressListener(pageListener[0] = new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {

                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // Each finished utterance triggers the next one. For example, with
                                // three paragraphs a listen tap speaks paragraph 0 and leaves the
                                // index at 1; onDone then speaks 1 and 2, moving the index to 3.
                                // The following onDone sees 3 equal to the size, restores this
                                // page's buttons and resets the index.
                                try {
                                    if (tts != null) {
                                        if (ttsSentenceIndex < articles.get(ttsArticleIndex).getDescription().size()) {
                                            // The post-increment leaves the index one past the
                                            // paragraph now being spoken, which the skip and play
                                            // handlers rely on.
                                            String ttsText = articles.get(ttsArticleIndex).getDescription().get(ttsSentenceIndex++);
                                            speak(ttsText);
                                        } else {
                                            // The engine calls back on its own thread: the views change on the main one.
                                            listenButton.post(new Runnable() {
                                                public void run() {
                                            try {
                                                if (tts != null && tts.isSpeaking()) {
                                                    tts.stop();
                                                }
                                                listenButton.setVisibility(View.VISIBLE);
                                                listenButtonOn.setVisibility(View.INVISIBLE);
                                                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                listenButton.startAnimation(a);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            } catch (Exception e) {
                                                Log.d("articleTtsPos", "error one: " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                            try {
                                                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(a);
                                                ttsControlView.setVisibility(View.GONE);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                                }
                                            });
                                            // Runs on the engine's thread right after posting the
                                            // UI reset, so the next listen starts from the first
                                            // paragraph.
                                            ttsSentenceIndex = 0;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d("articleTtsPos", "main error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                            }

                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The tile drawable is shown until the lead image finishes loading, and also
                    // when it fails.
                    Glide.with(context).load(articles.get(position).getImage()).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).into(mainImage);

                    // Since the index points one past the paragraph being spoken, going back a
                    // paragraph subtracts two. For example, while paragraph 3 plays the index is
                    // 4; it becomes 2, paragraph 2 is spoken and the index ends at 3. At index 1
                    // the first paragraph restarts; at 0 nothing happens.
                    skipPrevious.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (ttsSentenceIndex > 1) {
                                    ttsSentenceIndex = ttsSentenceIndex - 2;
                                    if (tts != null && ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        String ttsText = articles.get(position).getDescription().get(ttsSentenceIndex++);
                                        speak(ttsText);
                                        // The play/pause icon is switched to pause because speech
                                        // is now running.
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                    }
                                } else if (ttsSentenceIndex == 1) {
                                    ttsSentenceIndex = 0;
                                    if (tts != null && articles.get(position).getDescription().size() > 0) {
                                        String ttsText = articles.get(position).getDescription().get(ttsSentenceIndex++);
                                        speak(ttsText);
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Unlike the listenButtonOn handler, this hides the control card at once,
                    // without the slide-down animation. The sentence index is kept, so a later
                    // listen tap continues from the next paragraph.
                    stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /** Stops TTS Playback **/
                            try {
                                if (tts != null && tts.isSpeaking()) {
                                    tts.stop();
                                }
                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenButton.startAnimation(a);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ttsControlView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The index already names the paragraph after the one playing, so this speaks
                    // it and advances. Once the index equals the paragraph count the tap does
                    // nothing.
                    skipNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null && ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                    String ttsText = articles.get(position).getDescription().get(ttsSentenceIndex++);
                                    speak(ttsText);
                                    Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // If any of the setup above fails, the page is returned as far as it got; the
                    // play, listen and text setup below are skipped for it.
                    e.printStackTrace();
                    return itemView;
                }


                try {
                    // Pausing stops the engine but keeps the index. Resuming steps back one to
                    // repeat the interrupted paragraph: with the index at 3 (paragraph 2 playing),
                    // resume sets it to 2, speaks paragraph 2, and leaves it at 3 again.
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).into(playAndPause);
                                    } else {
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playAndPause);
                                        if (ttsSentenceIndex > 0) {
                                            ttsSentenceIndex = ttsSentenceIndex - 1;
                                            if (tts != null && ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                String ttsText = articles.get(position).getDescription().get(ttsSentenceIndex++);
                                                speak(ttsText);
                                            }
                                        } else if (ttsSentenceIndex == 0) {
                                            if (tts != null && ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                String ttsText = articles.get(position).getDescription().get(ttsSentenceIndex++);
                                                speak(ttsText);
                                            }
                                        }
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
                    // Reinstalls this page's progress listener before speaking, so the paragraph
                    // chain and the end-of-article UI reset belong to the tapped page. The button
                    // only slides out when there is a paragraph left to speak; the control card is
                    // shown either way.
                    listenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    tts.setOnUtteranceProgressListener(pageListener[0]);
                                    if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        String ttsText = articles.get(position).getDescription().get(ttsSentenceIndex++);
                                        speak(ttsText);

                                        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                        listenButton.startAnimation(a);

                                        // The visibility swap waits 470 ms, letting the slide-out
                                        // animation run before the button disappears.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                listenButton.setVisibility(View.INVISIBLE);
                                                listenButtonOn.setVisibility(View.VISIBLE);
                                            }
                                        }, 470);
                                    }
                                }
                                try {
                                    // Points onDone at this page, so the chain continues through
                                    // the tapped article's paragraphs.
                                    ttsArticleIndex = position;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(a);
                            } catch (Resources.NotFoundException e) {

                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Stops speech and brings back the listen button, then slides the control card
                    // down and hides it after 470 ms. The index is not reset, so the next listen
                    // tap continues from the paragraph after the last one started.
                    listenButtonOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /** Stops TTS Playback **/
                            try {
                                if (tts != null && tts.isSpeaking()) {
                                    tts.stop();
                                }
                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenButton.startAnimation(a);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(a);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);

                                    }
                                }, 470);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception anywhere in this block skips the rest of it, including the
                // paragraph blocks and the scroll listener; the page then keeps only its title and
                // lead image.
                try {
                    authorText.setText(articles.get(position).getAuthor());
                    mainTitle.setText(articles.get(position).getTitle());

                    // Adds 0.1 pixels between lines and keeps the normal line-height multiplier.
                    mainTitle.setLineSpacing(0.1f, 1);
                    authorText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
                    dateText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    // The author text is filled and styled above but then hidden from view.
                    authorText.setVisibility(View.GONE);

                    final LinearLayout paraSection = itemView.findViewById(R.id.recyclerView);
                    // Adds one inflated block per paragraph. If the article has no description
                    // list, size() throws and the page gets no paragraphs.
                    for (int m = 0; m < articles.get(position).getDescription().size(); m++) {
                        LinearLayout block = (LinearLayout) View.inflate(getContext(), R.layout.para_article_layout, null);
                        try {
                            ((TextView) block.findViewById(R.id.main_title1)).setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));

                            // The first paragraph gets a capitalised, enlarged initial letter
                            if (m == 0) {
                                // For example, "hello" becomes "Hello" with the "H" drawn at 2.5
                                // times the size. An empty first paragraph throws at substring;
                                // that block is still added below, just without text.
                                SpannableString spannableString = new SpannableString(new StringBuilder().append(articles.get(position).getDescription().get(m).substring(0, 1).toUpperCase()).append(articles.get(position).getDescription().get(m).substring(1)).toString());
                                spannableString.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ((TextView) block.findViewById(R.id.main_title1)).setText(spannableString, TextView.BufferType.SPANNABLE);

                            } else {
                                ((TextView) block.findViewById(R.id.main_title1)).setText(articles.get(position).getDescription().get(m));
                            }
                            Log.d("articledata", articles.get(position).getDescription().get(m));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The images list holds img entries 1 onward, so image m is paired
                            // with paragraph m. Paragraphs beyond the image count, or all
                            // paragraphs when the list is null, get no picture.
                            if (articles.get(position).getImages().size() > m) {
                                Glide.with(context).load(articles.get(position).getImages().get(m)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).into(((ImageView) block.findViewById(R.id.main_image1)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        paraSection.addView(block);


                    }

                    final ScrollView mainScroll = itemView.findViewById(R.id.mainscroll);
                    final BottomNavigationView bottomNavigation = itemView.findViewById(R.id.BottomNavigation);

                    // The listener belongs to the page's own scroll view, so it goes with the page.
                    mainScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            try {
                                if (mainScroll != null) {
                                    View view = mainScroll.getChildAt(0);
                                    // The distance between the bottom of the content and the
                                    // bottom of the visible area; zero or less means the end has
                                    // been reached. For example, content bottom 2000, view height
                                    // 800 and scrollY 1200 give 0, which shows the hint.
                                    int cal = view.getBottom() - (mainScroll
                                            .getHeight() + mainScroll
                                            .getScrollY());
                                    if (cal <= 0) {
                                        // The flag is fragment-wide, so reaching the end of any
                                        // page after the first hint shows nothing further.
                                        if (!swipeHintShown) {
                                            Snackbar.make(bottomNavigation, "Swipe to read more articles", BaseTransientBottomBar.LENGTH_SHORT).show();
                                            swipeHintShown = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager rebuild all pages on each
            // notifyDataSetChanged, which is how pages appear once the list goes from empty to
            // filled.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView from instantiateItem for pages the pager discards.
            container.removeView((View) object);
        }
    }


    /**
     * Builds the request URL and starts one asynchronous GET. An article id adds id plus the extra
     * parameters; otherwise the feed query parameters are used. Some package names also add an
     * appname parameter, and the JSON response is parsed into the articles list.
     */
    public void loadArticles() {
        try {
            String url;
            if (articleId != null && !articleId.isEmpty()) {
                try {
                    // For the two listed package names the request adds an appname parameter
                    // naming com.ixnonor.crafts; other packages send none at this point.
                    if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php?id="
                                + URLEncoder.encode(articleId)
                                + contentHelper.getExtraParams(getActivity()) + "&appname=com.ixnonor.crafts";
                    } else {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php?id="
                                + URLEncoder.encode(articleId)
                                + contentHelper.getExtraParams(getActivity());
                    }

                } catch (Exception e) {
                    // If the package check throws, the URL is built without any appname parameter.
                    url = "https://recipes.example/otherapps/videoFeeds/article_json.php?id="
                            + URLEncoder.encode(articleId)
                            + contentHelper.getExtraParams(getActivity());
                    e.printStackTrace();
                }

            } else {
                try {
                    if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php"
                                + contentHelper.getQueryParams(getActivity()) + "&appname=com.ixnonor.crafts";

                    } else {
                        url = "https://recipes.example/otherapps/videoFeeds/article_json.php"
                                + contentHelper.getQueryParams(getActivity());
                    }

                } catch (Exception e) {
                    url = "https://recipes.example/otherapps/videoFeeds/article_json.php"
                            + contentHelper.getQueryParams(getActivity());
                    e.printStackTrace();
                }

            }

            // Adds a language-specific appname from the "languageset" preference for two package
            // names. For example, the ketorecipes package with "ru" gets
            // "&appname=com.ixnonor.ketorecipes_ru". Languages without a branch, including the
            // default "en", add nothing.
            if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ar";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ru";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_fr";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_es";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_pl";
                }
            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=learn.all.anime.drawing_ar";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=learn.all.anime.drawing_fr";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {
                    url = url + "&appname=learn.all.anime.drawing_th";
                }
            }

            // A failed request leaves the list empty; the progress overlay goes and the offline
            // message shows.
            contentHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The overlay is hidden and the no-internet message shown whatever the status
                    // code, including server errors.
                    try {
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform's default charset.
                        String response = new String(responseBody);
                        try {
                            // The top level must be a JSON array. Any other body throws and is
                            // caught below, so ArticleLoadTask never starts and the progress
                            // overlay stays visible.
                            JSONArray jsonArray = new JSONArray(response);
                            // An item missing a required key (Title, Author, id, img[0], hastags)
                            // is skipped; the rest are still listed.
                            for (int i = 0; i < jsonArray.length(); i++) {
                              try {
                                Article article = new Article();
                                article.setTitle(jsonArray.getJSONObject(i).getString("Title"));
                                article.setAuthor(jsonArray.getJSONObject(i).getString("Author"));
                                article.setId(jsonArray.getJSONObject(i).getString("id"));
                                // The first img entry is the lead image; the remaining ones become
                                // the per-paragraph images further down.
                                article.setImage(jsonArray.getJSONObject(i).getJSONArray("img").getString(0));
                                // Hashtags are stored as the array's JSON text, not as separate
                                // strings.
                                article.setHashtags(jsonArray.getJSONObject(i).getJSONArray("hastags").toString());
                                ArrayList<String> description = null;
                                try {
                                    // The key is read with this exact spelling. If it is missing
                                    // or not an array the description stays null, yet the article
                                    // is still added and its page shows no paragraphs.
                                    JSONArray descriptionArray = jsonArray.getJSONObject(i).getJSONArray("decsription");
                                    description = new ArrayList<String>();
                                    for (int j = 0; j < descriptionArray.length(); j++) {
                                        description.add(descriptionArray.getString(j));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ArrayList<String> images = null;
                                try {
                                    JSONArray imageArray = jsonArray.getJSONObject(i).getJSONArray("img");
                                    images = new ArrayList<String>();
                                    // Starts at 1 because entry 0 is the lead image. For example,
                                    // img ["a","b","c"] gives lead image "a" and images ["b","c"],
                                    // so paragraph 0 is shown with "b".
                                    for (int j = 1; j < imageArray.length(); j++) {
                                        images.add(imageArray.getString(j));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                article.setDescription(description);
                                article.setImages(images);
                                articles.add(article);
                              } catch (JSONException e) {
                                e.printStackTrace();
                              }
                            }
                            // The last item of the response becomes the first page. For example, a
                            // response of A, B, C is shown as C, B, A.
                            Collections.reverse(articles);
                            // The pager must hear of the new pages before its next layout pass.
                            pagerAdapter.notifyDataSetChanged();
                            // The task does no background work; it only runs onPostExecute after
                            // this handler, which finishes the page setup.
                            new ArticleLoadTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing off the main thread; onPostExecute hides the overlay, refreshes the pages,
     * starts the hint timer and requests the first share link.
     */
    public class ArticleLoadTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... urls) {

            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                progressView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Rebuilds the pages a second time, since getItemPosition marks every page for
                // re-creation.
                pagerAdapter.notifyDataSetChanged();
                // Runs onFinish once after 1.5 seconds; onTick is left empty.
                final CountDownTimer timer = new CountDownTimer(1500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            Random r = new Random();
                            // A user who has never scrolled only gets the overlay hidden. A user
                            // who has scrolled gets the swipe toast with a one-in-five chance,
                            // since nextInt(5) returns 0 to 4 and only 1 matches.
                            if (!scrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            } else {
                                if (r.nextInt(5) == 1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                timer.start();
                try {
                    // The pager opens on page 0 without reporting a selection, so that page's
                    // share link is requested here. An empty list makes this throw, and the
                    // exception is caught.
                    loadShareLink(0, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single engine used by every page; onCreateView creates it through initTts, onPause stops
     * it and onDestroy shuts it down.
     */
    public TextToSpeech tts = null;
    /**
     * Index of the next paragraph to speak, one past the paragraph playing; 0 means nothing from
     * this article has been started.
     */
    int ttsSentenceIndex = 0;
    /**
     * The article whose paragraphs onDone continues with; page selection and listen taps both set
     * it.
     */
    int ttsArticleIndex = 0;

    /**
     * The constructor returns at once and onInit runs later, so a speak call before onInit has no
     * language set yet.
     */
    public void initTts() {
        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        String ttsInitString = "";
                        if (status == TextToSpeech.SUCCESS) {
                            int result = 0;
                            try {
                                // "en" uses the device's default locale; any other stored code is
                                // lowercased into a Locale. For example, "FR" becomes the French
                                // locale.
                                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                    result = tts.setLanguage(Locale.getDefault());
                                } else {
                                    result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ttsInitString = "Initilization Success!";
                            // If setLanguage threw, result stays 0, which equals LANG_AVAILABLE,
                            // so success is logged.
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                ttsInitString = "This Language is not supported";

                            }
                        } else {
                            ttsInitString = "Initilization Failed!";
                        }
                        // The outcome is only logged; speech is still attempted later even when
                        // the language is unsupported.
                        Log.e("TTS", ttsInitString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Speaks one paragraph and replaces anything queued or playing. The fixed utterance id is what
     * makes the engine report progress to the installed listener, whose onDone chains the next
     * paragraph.
     */
    private void speak(String text) {
        try {
            Log.e("tts callback text", text);
            // Null or empty text is not spoken, so no onDone follows and the paragraph chain stops
            // at that paragraph.
            if (tts != null && text != null && !text.isEmpty()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            } else {
                Log.e("tts", "tts is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
