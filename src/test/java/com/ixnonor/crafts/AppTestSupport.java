/*
 * Collects the setup and waiting steps that the app's Robolectric tests share. startHost has to
 * run first in every test: it starts the local ContentServer, clears process-wide singletons left
 * over from earlier tests in the same JVM, and registers the manifest's providers against the new
 * application. The waiting helpers advance the main looper in small steps with real sleeps in
 * between, because replies arrive on other threads and only take effect when the looper runs.
 * whileRequestsFail changes the shared HTTP client only for the length of its steps.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.provider.FirebaseInitProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import id.ApiClient;

/** Shared steps of the app's tests: the content stand-in, waiting on the main looper, prefs. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * What Android does when the app's process starts and Robolectric leaves out: the manifest's
     * content providers (androidx.startup's, which starts WorkManager, Picasso's, Firebase's). Also
     * starts the content stand-in.
     */
    public static void startHost() {
        ContentServer.start();
        try { // startup and WorkManager are process-wide singletons: each test's new app starts new ones
            for (Field instance : new Field[] {AppInitializer.class.getDeclaredField("sInstance"),
                    WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
                instance.setAccessible(true);
                // Setting each static field to null drops the instance an earlier test left
                // behind, so that the providers below can create one for this test's application.
                instance.set(null, null);
            }
            // AppCompat's process-wide list of live activities, which a night-mode change recreates
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once rather than leaving stale state in place.
            throw new AssertionError(e);
        }
        // Each provider is created here, as it would be at process start.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /**
     * Lets time pass on the main looper until the condition holds; network replies and libraries'
     * delayed work arrive on other threads.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The condition is checked after every 20 ms of looper time, so it can already hold
            // after the first step, while the timeout counts wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked after the condition, so a condition that becomes true on the
            // last step still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting for it where a timer or thread starts it. */
    public static Intent nextStartedActivity(long timeoutMillis) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array holds the intent
        // that ended the wait; otherwise it would be lost.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** A WorkManager on an in-memory database that runs work at once on the calling thread. */
    public static void useTestWorkManager() {
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(ApplicationProvider.getApplicationContext().getPackageName()).build();
        // The delegate replaces the WorkManager the app gets; the tests that install it reset it
        // to null afterwards.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ApplicationProvider.getApplicationContext(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** Drops the activities started so far, so that the next one read is a new one. */
    public static void clearStartedActivities() {
        Application app = ApplicationProvider.getApplicationContext();
        // Each call removes one intent, and the loop stops at the first null, when the queue is
        // empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drained
        }
    }

    /**
     * Runs the steps while the app's requests fail as on a dropped network: its client goes
     * through a proxy that nothing answers, with no retries. The steps wait for what they expect.
     */
    public static void whileRequestsFail(Runnable steps) {
        AsyncHttpClient client = new ApiClient(ApplicationProvider.getApplicationContext(), null, null).getHttpClient();
        client.setProxy("127.0.0.1", 9);
        // With no retries, each request fails on its first refused connection instead of being
        // attempted again.
        client.setMaxRetriesAndTimeout(0, 0);
        try {
            steps.run();
        } finally {
            // The finally block restores the client even if a step throws, because every later
            // test in the process shares it. The proxy parameter is removed and the retry settings
            // go back to 5 and 1500.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            client.setMaxRetriesAndTimeout(5, 1500);
        }
    }

    public static SharedPreferences prefs() {
        Application app = ApplicationProvider.getApplicationContext();
        // Mode 0 is MODE_PRIVATE, and this is the same file ApiClient reads for the language and
        // the premium flag.
        return app.getSharedPreferences(app.getPackageName(), 0);
    }
}
