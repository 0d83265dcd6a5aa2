package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Shared steps of the app's tests: the content stand-in, waiting on the main looper, prefs. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startContentServer() {
        ContentServer.start();
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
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
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    public static SharedPreferences prefs() {
        Application app = ApplicationProvider.getApplicationContext();
        return app.getSharedPreferences(app.getPackageName(), 0);
    }
}
