/*
 * Robolectric tests cover the articles feature. They check the articles tab in MainActivity, its
 * prefs cache ("jsonval", "jsonvalLength", "articleDataSeed"), and the rule that locks rows once
 * two articles are read. They also check the reader screen in SecondMainActivity with its
 * text-to-speech controls, course pages in OtherCategoriesActivity, and the feed URL built for
 * each package and language. Replies come from the host started by AppTestSupport.startHost, and
 * whileRequestsFail runs a block while requests fail. waitFor polls a condition against a
 * real-time limit. HeldRequests swaps the HTTP client's thread pool so a test can choose which
 * reply arrives first. OtherPackageHost makes the reader act as another package.
 */
package com.ixnonor.crafts.fragment;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.nextStartedActivity;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.article_read.ArticleRead;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import id.ApiClient;
import learn.japanese.language.speak.R;

/** The articles tab (ArticleRead) and the reader (ArticleSlidingFragment in SecondMainActivity). */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * The first row of the served tab list, and also the first page of the reader when it opens on
     * the feed.
     */
    static final String CRANE = "Fold a Classic Paper Crane";
    /**
     * The first reader page when the feed opens through an empty id, because the reader reverses
     * the feed order.
     */
    static final String CANDLES = "Hand-Poured Soy Candles";

    @Before
    public void setUp() {
        AppTestSupport.startHost();
        MainActivity.showIntro = true;
    }

    @After
    public void tearDown() {
        // Clears the text-to-speech shadow's spoken list and shutdown state, so one test's speech
        // does not show up in the next.
        ShadowTextToSpeech.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the text of TextViews depth first. Only each view's own visibility is checked, so a
     * visible child inside a hidden parent is still collected.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Same pattern as "articleDataSeed". For example, "01-Jan-2000" in the cache test is a past
     * day written in this form.
     */
    public static String today() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Fractional days are converted to milliseconds and truncated. For example, 13.9 days is
     * 1,200,960,000 ms before now, written in the pattern the purchase dates use.
     */
    static String daysAgo(double days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - (long) (days * TimeUnit.DAYS.toMillis(1))));
    }

    /**
     * Each call builds a fresh MainActivity, so the tab reads the prefs again as they are at that
     * moment.
     */
    static MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navController.navigate(R.id.articleRead);
        idle();
        return main;
    }

    /**
     * Null until the tab's view exists, and that is why callers check it before use.
     */
    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.articleRecyclerView);
    }

    /**
     * Waits up to 5 s until the adapter holds exactly the given number of rows and at least one
     * row has been laid out as a child.
     */
    static void waitForRows(MainActivity main, int rows) {
        waitFor(() -> list(main) != null && list(main).getAdapter() != null
                && list(main).getAdapter().getItemCount() == rows && list(main).getChildCount() > 0, 5000);
    }

    @Test
    public void tabListsTheServedArticlesAndCachesThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navController.navigate(R.id.articleRead);
        // task by task, so the snackbar is seen before the feed arrives and takes it away
        boolean downloading = false;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
            downloading |= texts(main.getWindow().getDecorView()).contains(main.getString(R.string.downloading_content));
            // The loop stops once the list has an adapter, which means the feed has been handled.
            if (list(main) != null && list(main).getAdapter() != null) {
                break;
            }
        }
        assertTrue(downloading);
        // The served feed has five articles.
        waitForRows(main, 5);
        View first = list(main).getChildAt(0);
        assertEquals(CRANE, ((TextView) first.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("Mia Tanaka", ((TextView) first.findViewById(R.id.articleAuthor)).getText().toString());
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.articleImage)).getDrawable());
        // The served JSON and its length are both stored as the cache.
        assertTrue(prefs().getString("jsonval", "").contains(CRANE));
        assertEquals(5, prefs().getInt("jsonvalLength", 0));
        // The downloading message leaves once the feed has been shown.
        waitFor(() -> !texts(main.getWindow().getDecorView()).contains(main.getString(R.string.downloading_content)), 2000);
    }

    @Test
    public void theCacheIsShownAndRefreshedOnceADay() {
        // A one-item cache that the tab can show with no request at all.
        String cached = "[{\"id\":7,\"Title\":\"Cached one\",\"Author\":\"A\",\"img\":[\"https://img.example/a/112233.png\"]}]";
        // fetched today already: the cache alone is shown
        prefs().edit().putString("jsonval", cached).putInt("jsonvalLength", 1).putString("articleDataSeed", today()).apply();
        MainActivity main = openTab();
        waitForRows(main, 1);
        // 500 ms of fake time gives any fetch a chance to replace the list, and the count stays 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list(main).getAdapter().getItemCount());

        // a new day: the feed is fetched, the list redrawn as its length changed, the cache replaced
        prefs().edit().putString("articleDataSeed", "01-Jan-2000").apply();
        main = openTab();
        waitForRows(main, 5);
        assertEquals(today(), prefs().getString("articleDataSeed", ""));
        assertTrue(prefs().getString("jsonval", "").contains(CRANE));
    }

    @Test
    public void aFailedFirstFetchSaysOfflineInsteadOfDownloading() {
        // The controller is kept so the window can be torn down at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppTestSupport.whileRequestsFail(() -> {
            main.navController.navigate(R.id.articleRead);
            waitFor(() -> texts(main.getWindow().getDecorView()).contains(main.getString(R.string.no_internet)), 5000);
            // If the first fetch fails, only the offline message is shown, with no downloading
            // message.
            assertFalse(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.downloading_content)));
        });
        controller.pause().stop().destroy(); // the message goes with the window, so later ones can show
        idle();
    }

    @Test
    public void offlineTheRetryDialogCancelsToHome() {
        // A cache stored today, but with the network off below.
        prefs().edit().putString("jsonval", "[{\"id\":7,\"Title\":\"Cached one\"}]").putString("articleDataSeed", today()).apply();
        Context app = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means the device reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = openTab();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // The retry dialog is shown even though a cache exists.
        assertEquals(main.getString(R.string.no_connection), shadowOf(retry).getTitle().toString());
        // With no adapter, the cache is not shown while the retry dialog is up.
        assertNull(list(main).getAdapter());
        // Cancelling the retry dialog sends navigation back to the home tab.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void aFreeArticleOpensTheReaderALockedOneTheOffer() {
        // With one article already read, the next one is still free.
        prefs().edit().putInt("articleClickNumber", 1).apply();
        MainActivity main = openTab();
        waitForRows(main, 5);
        clearStartedActivities();
        list(main).getChildAt(0).performClick();
        Intent reader = nextStartedActivity(1000);
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("articlefragment", false));
        // "101" is the id of the first served article, and it is passed on to the reader.
        assertEquals("101", reader.getStringExtra("id"));
        // Opening a free article raises the count of read articles from 1 to 2.
        assertEquals(2, prefs().getInt("articleClickNumber", 0));

        // two articles read: the rest are locked
        main = openTab();
        waitForRows(main, 5);
        View row = list(main).getChildAt(0);
        // At a count of 2, rows show the lock.
        assertEquals(View.VISIBLE, row.findViewById(R.id.articleLock).getVisibility());
        row.performClick();
        // A locked row opens the purchase screen and does not change the count.
        assertEquals(OnBoardingMainActivity.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
        assertEquals(2, prefs().getInt("articleClickNumber", 0));
    }

    /** Whether the first row is free, after the tab parses the cache with the prefs as they are. */
    public static boolean firstFree() {
        MainActivity main = openTab();
        waitForRows(main, 1);
        return list(main).getChildAt(0).findViewById(R.id.articleLock).getVisibility() != View.VISIBLE;
    }

    @Test
    public void freeRule() {
        // A count of 2 makes rows locked unless something below unlocks them.
        prefs().edit().putString("jsonval", "[{\"id\":7,\"Title\":\"Cached one\"}]").putString("articleDataSeed", today())
                .putInt("articleClickNumber", 2).apply();
        assertFalse(firstFree());
        // Each of these flags unlocks rows alone. Each flag is removed after its check so the next
        // one is tested alone.
        for (String flag : new String[]{"purchased", "monthlySubscribed", "sixMonthSubscribed", "ConsumablePremiumFullApp"}) {
            prefs().edit().putBoolean(flag, true).apply();
            assertTrue(flag, firstFree());
            prefs().edit().remove(flag).apply();
        }
        // These two flags together do not unlock rows.
        prefs().edit().putBoolean("premiumapp", true).putBoolean("fullAppConsumable", true).apply();
        assertFalse(firstFree());
        // A count below 2 makes rows free again.
        prefs().edit().putInt("articleClickNumber", 1).apply();
        assertTrue(firstFree());
        // An article purchase from 13.9 days ago still unlocks rows, and one from exactly 14 days
        // ago does not.
        prefs().edit().putInt("articleClickNumber", 2).putString("articlePurchaseDate", daysAgo(13.9)).apply();
        assertTrue(firstFree());
        prefs().edit().putString("articlePurchaseDate", daysAgo(14)).apply();
        assertFalse(firstFree());
        // A purchase date that cannot be parsed counts as no purchase.
        prefs().edit().putString("articlePurchaseDate", "not a date").apply();
        assertFalse(firstFree());
    }

    /**
     * Builds the reader screen for the given Intent. It takes the fragment in second_container and
     * waits up to 5 s until the pager has pages and at least one page view.
     */
    static ArticleSlidingFragment reader(Intent intent) {
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        idle();
        Fragment fragment = second.getSupportFragmentManager().findFragmentById(R.id.second_container);
        ArticleSlidingFragment reader = (ArticleSlidingFragment) fragment;
        waitFor(() -> reader.viewPager.getAdapter().getCount() > 0 && reader.viewPager.getChildCount() > 0, 5000);
        return reader;
    }

    static View page(ArticleSlidingFragment reader, int position) {
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            View child = reader.viewPager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.main_title)).getText().length() > 0
                    && reader.viewPager.getCurrentItem() == position) {
                return reader.viewPager.getChildAt(i);
            }
        }
        throw new AssertionError("no page");
    }

    static String title(View page) {
        return ((TextView) page.findViewById(R.id.main_title)).getText().toString();
    }

    @Test
    public void theArticleLinkOpensTheReaderOnThatArticleThenTheFeed() {
        clearStartedActivities();
        // A "link" extra on MainActivity's launch Intent is followed at start and opens the
        // reader.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class)
                        .putExtra("link", "deeplink.example/article/103")).setup();
        idle();
        Intent intent = nextStartedActivity(2000);
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        ArticleSlidingFragment reader = reader(intent);
        // The reader holds the whole feed of five articles, not only the linked one.
        assertEquals(5, reader.viewPager.getAdapter().getCount());
        // The linked article is the first child page.
        View first = reader.viewPager.getChildAt(0);
        assertEquals("Crepe-Paper Peonies in Five Steps", title(first));
        List<String> texts = texts(first);
        assertTrue(texts.contains("Cup each petal by stretching its centre with your thumbs."));
        assertEquals("Lena Ortiz", ((TextView) first.findViewById(R.id.authorText)).getText().toString());
        ViewGroup paragraphs = first.findViewById(R.id.recyclerView);
        // Each paragraph is a row, and the first row shows an image.
        assertEquals(3, paragraphs.getChildCount());
        assertNotNull(((android.widget.ImageView) paragraphs.getChildAt(0).findViewById(R.id.main_image1)).getDrawable());

        // an empty id (the /articles links) opens the feed, reversed by the reader
        reader = reader(new Intent(ApplicationProvider.getApplicationContext(), SecondMainActivity.class)
                .putExtra("articlefragment", true).putExtra("id", ""));
        assertEquals(5, reader.viewPager.getAdapter().getCount());
        assertEquals(CANDLES, title(reader.viewPager.getChildAt(0)));
    }

    /**
     * Searches only the pager's current child views, so the page asked for must be one of the
     * pages that are built.
     */
    static View pageOf(ArticleSlidingFragment reader, String title) {
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            if (title(reader.viewPager.getChildAt(i)).equals(title)) {
                return reader.viewPager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void listenReadsTheArticleAloudWithItsControls() throws Exception {
        // Opens the reader on article 102, whose three paragraphs are listed below.
        ArticleSlidingFragment reader = reader(new Intent(ApplicationProvider.getApplicationContext(), SecondMainActivity.class)
                .putExtra("articlefragment", true).putExtra("id", "102"));
        String[] paras = {"Cast on 24 stitches with chunky yarn and 8 mm needles.",
                "Knit every row until the scarf is as long as you like.", "Bind off loosely and weave in the ends."};
        View page = pageOf(reader, "Knit Your First Garter-Stitch Scarf");
        ShadowTextToSpeech tts = shadowOf(reader.tts);
        // Listen speaks the first paragraph. Next then speaks the second, previous goes back to
        // the first, and play/pause speaks the current one again, which gives the four entries
        // checked below.
        page.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipPrevious).performClick();
        page.findViewById(R.id.playAndPause).performClick();
        assertEquals(Arrays.asList(paras[0], paras[1], paras[0], paras[0]), tts.getSpokenTextList());
        // Stop hides the controls and shows listen again.
        page.findViewById(R.id.stopTtsBtn).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());

        // read through: each finished sentence speaks the next
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The list size is recorded so the next check sees only what this listen speaks.
        int spoken = tts.getSpokenTextList().size();
        page.findViewById(R.id.listen_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(paras), tts.getSpokenTextList().subList(spoken, tts.getSpokenTextList().size()));

        // the engine reports the end on its own thread: the buttons come back on the main one
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            reader.viewPager.getChildAt(i).findViewById(R.id.listen_button).setVisibility(View.INVISIBLE);
            reader.viewPager.getChildAt(i).findViewById(R.id.ttsControlView).setVisibility(View.VISIBLE);
        }
        // Listen followed by two nexts leaves the reading on the third and last paragraph.
        page.findViewById(R.id.listen_button).performClick();
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        UtteranceProgressListener listener = tts.getUtteranceProgressListener();
        // onDone is called on a thread other than the main one. The idle after the join runs what
        // the listener posted to the main looper.
        Thread engine = new Thread(() -> listener.onDone("article_speak"));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());

        // the swipe hint: two swipes store "scrolled", the share link waits for the unreachable service
        assertFalse(prefs().getBoolean("scrolled", false));
        // The swipe hint overlay is hidden on the page checked here.
        assertEquals(View.GONE, reader.getView().findViewById(R.id.tutorialOverlay).getVisibility());
        // Moving to item 2 counts as enough swiping to store "scrolled".
        reader.viewPager.setCurrentItem(2);
        idle();
        assertTrue(prefs().getBoolean("scrolled", false));
    }

    /** The app's requests, each kept by the host it asks until the test runs it on a thread of its own. */
    static class HeldRequests extends AbstractExecutorService {
        /**
         * One request per host: a later request to the same host replaces the held one.
         */
        final Map<String, Runnable> byHost = new ConcurrentHashMap<>();

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
            try {
                // The HTTP request sits in a private "request" field of AsyncHttpRequest, so it is
                // read by reflection to get its URI host.
                Field uriRequest = AsyncHttpRequest.class.getDeclaredField("request");
                uriRequest.setAccessible(true);
                byHost.put(((HttpUriRequest) uriRequest.get(request)).getURI().getHost(), request);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // The returned future only yields value and never runs the request.
            return new FutureTask<>(() -> value);
        }

        /**
         * Runs the held request on a new thread, waits for it, then idles the main looper so the
         * callbacks it posted run. If nothing was held for that host, the thread gets null and
         * does nothing.
         */
        void answer(String host) throws InterruptedException {
            Thread reply = new Thread(byHost.get(host));
            reply.start();
            reply.join();
            idle();
        }

        @Override
        public void execute(Runnable command) {
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return new ArrayList<>();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }

    @Test
    public void aCoursePageFirstVisitedShowsItsArticlesWhicheverReplyComesFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.dietListFragment);
        idle();
        RecyclerView plans = main.findViewById(R.id.dietListRv);
        // Waits up to 10 s until the plans list has at least two rows laid out.
        waitFor(() -> plans.getAdapter() != null && plans.getChildCount() > 1, 10000);
        clearStartedActivities();
        // The second row opens a course page.
        plans.getChildAt(1).performClick();
        Intent course = nextStartedActivity(1000);
        assertEquals(OtherCategoriesActivity.class.getName(), course.getComponent().getClassName());

        // its requests fail: the progress goes and the offline message shows
        AppTestSupport.whileRequestsFail(() -> {
            OtherCategoriesActivity offline = Robolectric.buildActivity(OtherCategoriesActivity.class, course).setup().get();
            // When the course page's requests fail, its progress bar goes away and an offline
            // toast is shown.
            waitFor(() -> offline.findViewById(R.id.catProgressBar).getVisibility() == View.GONE, 5000);
            assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        });

        // The pool is swapped on the client returned by ApiClient. The page's requests are
        // expected to land in held, and the old pool is put back in finally so later tests send
        // requests normally.
        AsyncHttpClient client = new ApiClient(main, null, null).getHttpClient();
        ExecutorService pool = client.getThreadPool();
        HeldRequests held = new HeldRequests();
        client.setThreadPool(held);
        OtherCategoriesActivity page;
        try {
            page = Robolectric.buildActivity(OtherCategoriesActivity.class, course).setup().get();
            // The blogs reply is answered before the videos reply, and the articles section must
            // still appear.
            held.answer("blogs.example");
            held.answer("videos.example");
        } finally {
            client.setThreadPool(pool);
        }
        RecyclerView sections = page.findViewById(R.id.subCatDataListRV);
        // The articles section is the last section, so the list is scrolled to it before its view
        // holder is read.
        int last = sections.getAdapter().getItemCount() - 1;
        sections.scrollToPosition(last);
        idle();
        List<String> shown = texts(sections.findViewHolderForAdapterPosition(last).itemView);
        assertTrue(shown.toString(), shown.contains("Articles") && shown.contains("Choosing the right paper weight"));
    }

    @Test
    public void aChosenCourseShowsItsPlansFromItsOwnCache() {
        // nothing stored and the request fails: the progress goes and the offline message shows
        AppTestSupport.whileRequestsFail(() -> {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.navController.navigate(R.id.dietListFragment);
            waitFor(() -> main.findViewById(R.id.dietListProgress).getVisibility() == View.GONE, 5000);
            assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        });

        // With the course id chosen, a seed of today, and that course's own cached JSON stored,
        // the list is shown from the cache alone.
        prefs().edit().putString("currentCourseId", "com.ixnonor.knitting").putString("courseDataSeed", today())
                .putString("dietListJson_com.ixnonor.knitting", "{\"home\":{\"plans\":[{\"name\":\"Cable knit basics\"}]}}").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.dietListFragment);
        idle();
        RecyclerView plans = main.findViewById(R.id.dietListRv);
        // The progress bar is already gone after one idle, so no fetch was waited on.
        assertEquals(View.GONE, main.findViewById(R.id.dietListProgress).getVisibility());
        assertTrue(texts(plans).contains("Cable knit basics"));
    }

    /** SecondMainActivity as the app of another package. */
    public static class OtherPackageHost extends SecondMainActivity {
        static String packageName;

        @Override
        public String getPackageName() {
            return packageName;
        }
    }

    static SecondMainActivity readerScreen(Class<? extends SecondMainActivity> host) {
        SecondMainActivity second = Robolectric.buildActivity(host, new Intent(ApplicationProvider.getApplicationContext(), host)
                .putExtra("articlefragment", true).putExtra("id", "")).setup().get();
        // Waits up to 5 s until the progress view is gone, which happens whether the feed loaded
        // or failed.
        waitFor(() -> second.findViewById(R.id.progressView).getVisibility() == View.GONE, 5000);
        return second;
    }

    @Test
    public void theReaderSkipsABrokenFeedItemAndLetsGoOfItsOverlayWhenTheFeedCannotBeHad() {
        // a served feed whose middle item has no author: the other two are read
        OtherPackageHost.packageName = "com.ixnonor.brokenfeed";
        SecondMainActivity second = readerScreen(OtherPackageHost.class);
        ArticleSlidingFragment reader = (ArticleSlidingFragment) second.getSupportFragmentManager().findFragmentById(R.id.second_container);
        // The served feed has three items. The middle one has no author and is skipped, so two
        // pages are left.
        assertEquals(2, reader.viewPager.getAdapter().getCount());
        assertEquals("Salt Dough Ornaments", title(reader.viewPager.getChildAt(0)));

        // the request fails (nothing answers at the proxy), then the phone is offline: the offline message shows
        AppTestSupport.whileRequestsFail(() -> readerScreen(SecondMainActivity.class));
        assertEquals(second.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next check sees only a new toast.
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) second.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        readerScreen(SecondMainActivity.class);
        assertEquals(second.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // leaving the reader lets go of its speech engine
        reader.getParentFragmentManager().beginTransaction().remove(reader).commitNow();
        assertTrue(shadowOf(reader.tts).isShutdown());
    }

    @Test
    public void feedUrlsNameTheAppByPackageAndLanguage() {
        // the tab: appname and lang of this app pick the served feed
        prefs().edit().putString("languageset", "es").apply();
        MainActivity main = openTab();
        waitForRows(main, 3);
        assertEquals("Dobla una grulla de papel clásica",
                ((TextView) list(main).getChildAt(0).findViewById(R.id.articleTitle)).getText().toString());

        // the reader: packages with a feed of their own per language, or the crafts feed
        String[][] cases = {
                {"com.ixnonor.ketorecipes", "ru", "", "&appname=com.ixnonor.ketorecipes_ru"},
                {"com.ixnonor.ketorecipes", "de", "", "appname=com.ixnonor.ketorecipes&lang=de&versionCode="},
                {"learn.all.anime.drawing", "th", "", "&appname=learn.all.anime.drawing_th"},
                {"com.ixnonor.kidscrafts", "en", "101", "&appname=com.ixnonor.crafts 200"},
        };
        // Standard output is captured for each case and always restored in finally, because the
        // feed URL is only seen in what the app prints.
        PrintStream out = System.out;
        for (String[] c : cases) {
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setOut(new PrintStream(log, true));
            try {
                OtherPackageHost.packageName = c[0];
                // The language is written to the prefs file named after the package, since
                // getPackageName now returns that name.
                ApplicationProvider.getApplicationContext().getSharedPreferences(c[0], 0).edit().putString("languageset", c[1]).apply();
                Robolectric.buildActivity(OtherPackageHost.class, new Intent().putExtra("articlefragment", true).putExtra("id", c[2])).setup();
                // Waits up to 5 s for the feed request line to be printed.
                waitFor(() -> log.toString().contains("article_json.php"), 5000);
            } finally {
                System.setOut(out);
            }
            assertTrue(c[0] + " " + log, log.toString().contains(c[3]));
            // An expected part ending in "=" means the separate-parameter form, so the package
            // must not also appear with a language suffix.
            if (c[3].endsWith("=")) {
                assertFalse(c[0] + " " + log, log.toString().contains(c[0] + "_"));
            }
        }
    }
}
