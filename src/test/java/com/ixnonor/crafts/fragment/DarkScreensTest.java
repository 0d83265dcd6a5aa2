/*
 * Renders app screens under a night configuration in Robolectric's native graphics mode and checks
 * that chosen texts and icons reach 4.5:1 contrast against the pixels drawn behind them. Each test
 * starts an activity through start, which runs pending main-looper work so the views are filled
 * and laid out. It then hands the window's decor view and the parts to assertReadable, which draws
 * the screen once and judges every part from that one bitmap. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each lookup must follow its own click and an idle.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.drawing_overlay.canvas.DrawCanvasActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.keto.you.PackListActivity;

import org.junit.Before;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import id.ApiClient;
import learn.japanese.language.speak.R;
import model.Exercise;
import pack.Pack;

/** Screens drawn in Dark (a dark system, which the app's default Auto follows): each text and icon read against what is drawn behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-night-xhdpi")
public class DarkScreensTest {

    /**
     * The test's application context, set afresh in setUp; the static helpers use app() instead
     * because they have no instance to read it from.
     */
    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
        // Every media source reports a 50 ms length that prepares with no delay, so screens that
        // play sound can prepare without real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and being visible; the idle
        // then runs work those steps posted to the main looper, so views filled in later are
        // present before any check reads them.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * WCAG contrast ratio from relative luminances, with the larger over the smaller so argument
     * order does not matter: white against black gives (1 + 0.05) / (0 + 0.05) = 21, and two equal
     * colours give 1.
     */
    static double contrast(int one, int other) {
        double a = Color.luminance(one) + 0.05;
        double b = Color.luminance(other) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /**
     * Draws the screen and, within each part's padding, takes the colour drawn most as its
     * background and the text's colour, or for an icon the drawn colour farthest from that
     * background, as its ink; asks for WCAG's 4.5:1 between the two.
     */
    static void assertReadable(View screen, View... parts) {
        // One drawing of the whole screen serves every part, so each part is judged by what is
        // actually composited around it, not by its own background alone.
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] origin = new int[2];
        // Parts report positions in window coordinates; subtracting the screen's own window
        // position turns them into bitmap coordinates, which matters for dialog windows placed
        // away from the window origin.
        screen.getLocationInWindow(origin);
        for (View part : parts) {
            int[] at = new int[2];
            part.getLocationInWindow(at);
            // Padding is skipped so the empty margin around an icon or text does not take part; a
            // part at window x 100 with left padding 8, on a screen at x 0, is read from bitmap
            // column 108 onward.
            int left = at[0] - origin[0] + part.getPaddingLeft();
            int top = at[1] - origin[1] + part.getPaddingTop();
            Map<Integer, Integer> counts = new HashMap<>();
            // Both bounds are clipped to the bitmap, so a part running past the screen edge is
            // sampled only where it was drawn; a part with no drawn area leaves counts empty, and
            // Collections.max then throws NoSuchElementException.
            for (int x = Math.max(0, left); x < Math.min(drawn.getWidth(), left + part.getWidth() - part.getPaddingLeft() - part.getPaddingRight()); x++) {
                for (int y = Math.max(0, top); y < Math.min(drawn.getHeight(), top + part.getHeight() - part.getPaddingTop() - part.getPaddingBottom()); y++) {
                    counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
                }
            }
            // The most frequent pixel colour is taken as the background, so thin glyph or icon
            // strokes never outvote the fill they sit on.
            int background = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
            // 1 is the lowest ratio contrast can return, so an icon that draws a single colour
            // throughout fails the check.
            double ink = 1;
            if (part instanceof TextView) {
                // For text the declared current text colour is compared, not sampled pixels, so
                // antialiased glyph edges do not lower the ratio.
                ink = contrast(((TextView) part).getCurrentTextColor(), background);
            } else {
                // An icon has no single ink colour, so every colour drawn inside it is tried
                // against the background and the strongest contrast counts.
                for (int colour : counts.keySet()) {
                    ink = Math.max(ink, contrast(colour, background));
                }
            }
            // The failure message names the part by its resource entry name, falling back to
            // toString for views that have no id.
            String name = part.getId() == View.NO_ID ? part.toString() : app().getResources().getResourceEntryName(part.getId());
            assertTrue(name + " stands " + ink + ":1 from its background", ink >= 4.5);
        }
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * Depth-first, pre-order search that returns the first ImageView, the view itself included;
     * the loop condition doubles as the ViewGroup check, so a leaf that is not an image ends with
     * null.
     */
    static View firstImage(View view) {
        if (view instanceof ImageView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Intent for a two-exercise workout, with the list passed as JSON through the Exercise
     * companion plus the pack name and exerciseStart; both tests start ExerciseActivity from it.
     */
    static Intent workout() {
        return new Intent(app(), ExerciseActivity.class).putExtra("exercises", Exercise.Companion.toJson(Arrays.asList(
                new Exercise("Warm-up", "Loosen up slowly", 1, 50, null), new Exercise("Brisk walk", "", 1, 40, null))))
                .putExtra("totalDuration", 90L).putExtra("pack_name", "Morning walk").putExtra("exerciseStart", true);
    }

    @Test
    public void playerPackDrawingAndExerciseInfoRead() throws Exception {
        SecondMainActivity player = start(SecondMainActivity.class, new Intent(app, SecondMainActivity.class).putExtra("playerfragment", true)
                .putExtra("code", "vid001").putExtra("title", "Origami for beginners").putExtra("channel", "Crafty Hands").putExtra("category", "Origami"));
        // Only the channel name, filled from the extras, is checked on the player screen.
        assertReadable(player.getWindow().getDecorView(), player.findViewById(R.id.secondChannel));

        Pack pack = new Pack("Walk it off", null, Arrays.asList(new Exercise("Warm-up", "Loosen up", 1, 90, null)));
        // The pack travels as an extra with itemPremium set to the string false; the first row of
        // its exercise list holds the title and duration checked below.
        PackListActivity details = start(PackListActivity.class, new Intent(app, PackListActivity.class).putExtra("pack_extra", pack).putExtra("itemPremium", "false"));
        View row = ((RecyclerView) details.findViewById(R.id.exercisesRecyclerView)).getChildAt(0);
        assertReadable(details.getWindow().getDecorView(), row.findViewById(R.id.exerciseTitle), row.findViewById(R.id.exerciseDuration));

        // A blank 40 by 30 PNG in the cache dir gives the drawing screen a real file to load
        // through its bitmap_uri extra.
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawCanvasActivity drawing = start(DrawCanvasActivity.class, new Intent(app, DrawCanvasActivity.class).putExtra("bitmap_uri", Uri.fromFile(picture).toString()));
        assertReadable(drawing.getWindow().getDecorView(), drawing.findViewById(R.id.imgBrush), drawing.findViewById(R.id.imgEraser),
                drawing.findViewById(R.id.imgUndo), drawing.findViewById(R.id.imgRedo));

        ExerciseActivity exercise = start(ExerciseActivity.class, workout());
        // The info icon opens a dialog; the idle lets it show before getLatestDialog picks it up.
        exercise.findViewById(R.id.infoImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertReadable(info.getWindow().getDecorView(), info.findViewById(R.id.workoutName), info.findViewById(R.id.workoutDesc), info.findViewById(R.id.closeDesc));
    }

    @Test
    public void readerSettingsSignInAndWorkoutScreensRead() throws Exception {
        ArticleSlidingFragment reader = ArticlesTest.reader(new Intent(app, SecondMainActivity.class).putExtra("articlefragment", true).putExtra("id", "102"));
        // The reader and the page showing the article with this title come from the ArticlesTest
        // helpers.
        View page = ArticlesTest.pageOf(reader, "Knit Your First Garter-Stitch Scarf");
        // the tap shows the speech controls; drawn at once, before the reading (instant here) ends and hides them
        page.findViewById(R.id.listen_button).performClick();
        // Ends any running animation on the controls so they are drawn in their final shown state.
        page.findViewById(R.id.ttsControlView).clearAnimation();
        View screen = reader.requireActivity().getWindow().getDecorView();
        // A fresh exact measure and layout at the window's current size gives the controls that
        // just appeared real positions and sizes before the screen is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        assertReadable(screen, page.findViewById(R.id.main_title), page.findViewById(R.id.skipPrevious),
                page.findViewById(R.id.playAndPause), page.findViewById(R.id.stopTtsBtn), page.findViewById(R.id.skipNext));

        SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertReadable(settings.getWindow().getDecorView(), settings.findViewById(R.id.RemoveAdsarrow));
        // Opening the community screen shows a sign-in dialog; its first image, found by
        // firstImage, is the only part checked there.
        start(CommunityActivity.class, new Intent(app, CommunityActivity.class));
        View signIn = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertReadable(signIn, firstImage(signIn));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The static price is swapped only for the call that builds the dialog and is put back
        // before the looper runs, so later tests see the value it had before.
        String price = ApiClient.premiumPrice;
        ApiClient.premiumPrice = "$4.99";
        main.showPremiumDialog();
        ApiClient.premiumPrice = price;
        shadowOf(Looper.getMainLooper()).idle();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertReadable(premium.getWindow().getDecorView(), premium.findViewById(R.id.textPrice), premium.findViewById(R.id.textPriceOFF));

        // the workout's own screens stay white, so their texts keep dark colours; its list sheet follows the theme
        ExerciseActivity exercise = start(ExerciseActivity.class, workout());
        // Child 1 of each of these two layouts is the part whose text colour is checked against
        // the workout screen.
        assertReadable(exercise.getWindow().getDecorView(), ((ViewGroup) exercise.findViewById(R.id.exerciseListLayout)).getChildAt(1),
                ((ViewGroup) exercise.findViewById(R.id.nextExerciseLayout)).getChildAt(1));
        // Tapping the list layout opens the list sheet as a dialog; its first row's title is
        // checked against the themed sheet.
        exercise.findViewById(R.id.exerciseListLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertReadable(sheet, ((RecyclerView) sheet.findViewById(R.id.exerciseListRecycler)).getChildAt(0).findViewById(R.id.exerciseTitle));
        ExerciseFinishActivity finish = start(ExerciseFinishActivity.class, new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "Morning walk"));
        // The finish screen is checked through the first child of its share card.
        assertReadable(finish.getWindow().getDecorView(), ((ViewGroup) finish.findViewById(R.id.shareCardView)).getChildAt(0));
    }
}
