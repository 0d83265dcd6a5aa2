/*
 * Drives the app as a user session would, with no assertions. It builds the first activity from
 * system properties, then loops until app.seconds of wall-clock time have passed, picking up each
 * activity the app starts and each new dialog it shows. An activity is dumped just before the next
 * one replaces it, and the last one is dumped at the end. The main looper only advances inside
 * settle, which alternates looper time with real sleeps so that replies from network threads can
 * arrive. Dumps are numbered in order, and each picture's file name follows that number.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app under Robolectric against the content stand-in, from
 * the launcher (or -Dapp.activity with -Dapp.extras="key=value;..." where true/false is a boolean
 * and L:123 a long, or -Dapp.link=...), lets its timers run for -Dapp.seconds, and for every screen shown prints its activity, fragments and
 * visible texts and writes a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppRunner {

    /**
     * Counts the dumps: the first writes target/screens/01.png, and past 99 the names grow to
     * three digits.
     */
    int screens = 0;
    /**
     * Remembers the dialog already dumped, since getLatestDialog keeps returning the same dialog
     * on every pass.
     */
    Dialog lastDialog;

    @Test
    public void run() throws Exception {
        AppTestSupport.startHost();
        // the app's sounds play as 50 ms clips (Robolectric's player needs a length to play one)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        Application app = ApplicationProvider.getApplicationContext();
        // Class.forName throws when app.activity names no class, which ends the run before
        // anything starts.
        Intent intent = new Intent(app, Class.forName(System.getProperty("app.activity", SplashScreen.class.getName())));
        // For example, "promo=true;since=L:1700;tag=a=b" gives a boolean promo, a long since, and
        // the string "a=b" for tag, because the split keeps everything after the first '='. A pair
        // with no '=' is skipped, and so is the empty string when app.extras is unset.
        for (String pair : System.getProperty("app.extras", "").split(";")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else if (kv[1].matches("L:-?[0-9]+")) {
                    intent.putExtra(kv[0], Long.parseLong(kv[1].substring(2)));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // app.link is applied last, so it overrides any "link" entry given in app.extras.
        if (System.getProperty("app.link") != null) {
            intent.putExtra("link", System.getProperty("app.link"));
        }
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("app.seconds", "10"));
        Activity current = start(intent);
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component, such as an implicit intent for an outside URL, is taken
            // from the queue and ignored, because there is no activity class to build.
            if (next != null && next.getComponent() != null) {
                // The previous activity is not destroyed; it only stops being the one watched.
                show(current);
                current = start(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing skips a dialog that was dismissed before this pass saw it.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                // Gives the dialog a second to lay out and load before it is drawn.
                settle(1000);
                dump("dialog over " + current.getClass().getName(), dialog.getWindow().getDecorView());
            }
            settle(200);
        }
        show(current);
    }

    Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the window has a laid-out decor view
        // that can be drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Settling for 2.5 seconds lets the first screen's requests and timers run before the loop
        // looks for the next activity.
        settle(2500);
        return activity;
    }

    // runs the main looper's timers while network replies come in on other threads
    void settle(long millis) throws InterruptedException {
        // Each step advances the looper by 100 ms but sleeps only 50 ms of real time, so
        // settle(2500) moves the looper 2.5 s in about 1.25 s of wall time.
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    void show(Activity activity) throws Exception {
        StringBuilder name = new StringBuilder(activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            List<String> fragments = new ArrayList<>();
            // Lists each fragment before its child fragments, depth first.
            collectFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), fragments);
            name.append(" fragments ").append(fragments);
        }
        dump(name.toString(), activity.getWindow().getDecorView());
    }

    void collectFragments(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            names.add(fragment.getClass().getName());
            collectFragments(fragment.getChildFragmentManager().getFragments(), names);
        }
    }

    void dump(String title, View root) throws Exception {
        screens++;
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        File file = new File("target/screens/" + String.format("%02d", screens) + ".png");
        file.getParentFile().mkdirs();
        // A view that was never laid out has zero size and gets no picture, although the printed
        // line still names the file path.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("SCREEN " + screens + ": " + title + "\n  texts " + texts + "\n  picture " + file);
    }

    void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees are skipped as a whole. Empty text views are skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
