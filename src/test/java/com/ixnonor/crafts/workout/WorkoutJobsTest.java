/*
 * Starts each workout screen directly from a hand-built intent and checks what it shows and where
 * it leads: the pack detail screen, the recipe screen, the exercise player and the finish screen.
 * Time moves only through idle(), which advances the main looper, so every timer the player posts
 * runs at a chosen moment. playableSounds must run before any screen plays a sound, and
 * GraphicsMode NATIVE is needed wherever pixels are counted.
 */
package com.ixnonor.crafts.workout;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.exercise_activity.CircularSeekBar;
import com.ixnonor.crafts.exercise_activity.ExerciseActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseListSheet;
import com.ixnonor.crafts.exercise_activity.ForegroundService;
import com.ixnonor.crafts.keto.recipe.RecipeActivity;
import com.ixnonor.crafts.keto.you.PackListActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import learn.japanese.language.speak.R;
import model.Exercise;
import pack.Pack;

/** The pack, recipe, exercise player and finish screens, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {

    /**
     * Application context, refreshed before every test.
     */
    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
        // Set before any activity is built, because the player starts sounds while it runs.
        playableSounds();
    }

    /** The placeholder sounds play as 50 ms clips (Robolectric's player needs to be told a length). */
    static void playableSounds() {
        // Every data source reports a 50 ms duration and no preparation delay, so sounds complete
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(DataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every posted task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds the extras ExerciseActivity reads: the exercises as JSON, an empty image URL, the
     * total duration, the pack name and the flag to start.
     */
    static Intent workout(List<Exercise> exercises, long totalDuration) {
        return new Intent(ApplicationProvider.getApplicationContext(), ExerciseActivity.class)
                .putExtra("exercises", Exercise.Companion.toJson(exercises))
                .putExtra("imageUrl", "")
                .putExtra("totalDuration", totalDuration)
                .putExtra("pack_name", "Morning walk")
                .putExtra("exerciseStart", true);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How many pixels of the view, as it draws itself, are near black, as the title's text is. */
    static int darkPixels(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int dark = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int c = drawn.getPixel(x, y);
                // Counts opaque pixels whose RGB sum is below 120: (30, 30, 30) sums to 90 and
                // counts, while (50, 50, 50) sums to 150 and does not.
                dark += Color.alpha(c) == 255 && Color.red(c) + Color.green(c) + Color.blue(c) < 120 ? 1 : 0;
            }
        }
        return dark;
    }

    /**
     * NATIVE graphics mode is needed so that draw() produces real pixels for darkPixels to count.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void packDetailsShowTitleImageAndExercisesAndGateTheStart() {
        // Two exercises lasting 90 s and 600 s.
        Pack pack = new Pack("Walk it off", null, Arrays.asList(
                new Exercise("Warm-up", "Loosen up", 1, 90, null), new Exercise("Brisk walk", "", 1, 600, null)));
        // The premium flag is passed as the string "true", not as a boolean.
        Intent intent = new Intent(app, PackListActivity.class).putExtra("pack_extra", pack).putExtra("itemPremium", "true");
        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();

        CollapsingToolbarLayout bar = activity.findViewById(R.id.collapsing_toolbar);
        assertEquals("Walk it off", bar.getTitle());
        assertNotNull(((ImageView) activity.findViewById(R.id.collapsing_toolbar_bg)).getDrawable());
        // More than 50 dark pixels is taken as the title text being drawn.
        assertTrue("the title is drawn over the image", darkPixels(bar) > 50);
        ((AppBarLayout) bar.getParent()).setExpanded(false, false);
        // One second of idle time lets the collapse settle before the bar is drawn again.
        idle(1000);
        assertTrue("the title stays on the collapsed bar", darkPixels(bar) > 50);
        RecyclerView list = activity.findViewById(R.id.exercisesRecyclerView);
        // Measured and laid out explicitly at 1080 by 1920 so the RecyclerView creates its rows in
        // the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("Brisk walk", ((TextView) list.getChildAt(1).findViewById(R.id.exerciseTitle)).getText().toString());
        // 600 seconds is shown as 10:00.
        assertEquals("10:00", ((TextView) list.getChildAt(1).findViewById(R.id.exerciseDuration)).getText().toString());

        // The start button stays hidden; its click sends a locked pack to the premium screen.
        View start = activity.findViewById(R.id.startButton);
        assertEquals(View.GONE, start.getVisibility());
        start.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
        // The -1 default shows that the click itself wrote 0.
        assertEquals(0, prefs().getInt("dateClicked", -1));

        // The same intent is reused with only the flag changed; a free pack's start click opens
        // nothing.
        intent.putExtra("itemPremium", "false");
        PackListActivity free = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();
        free.findViewById(R.id.startButton).performClick();
        assertNull(shadowOf(free).getNextStartedActivity());
    }

    @Test
    public void recipeScreenShowsItsLayout() {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Only checks that some layout was set as the content.
        assertTrue(((android.view.ViewGroup) content).getChildCount() > 0);
        assertNotNull(((android.view.ViewGroup) content).getChildAt(0));
    }

    @Test
    public void exercisePlayerRunsTheWorkoutIntoTheFinishScreen() {
        // Lengths of 5, 4 and 3 seconds keep the whole run short.
        List<Exercise> exercises = Arrays.asList(new Exercise("Warm-up", "Loosen up slowly", 1, 5, null),
                new Exercise("Brisk walk", "", 1, 4, ""), new Exercise("Cool-down", "", 1, 3, ""));
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, workout(exercises, 120L)).setup().get();
        assertEquals("Warm-up", text(activity, R.id.currentExerciseTextView));
        assertEquals(" : Brisk walk", text(activity, R.id.nextExetciseTextView));
        assertEquals("00:05", text(activity, R.id.exercise_time_textView));
        // Counts the exercises after the current one: two here, and one after Next.
        assertEquals("2", text(activity, R.id.timeLeftText));
        assertEquals("Morning walk", text(activity, R.id.packTextView));

        // It starts by itself after 3 s and a lead-in, with the service's notification naming the exercise.
        idle(3000 + 2700 + 2500);
        assertTrue(prefs().getBoolean("isPlaying", false));
        assertEquals("00:03", text(activity, R.id.exercise_time_textView));
        assertEquals(3, ((CircularSeekBar) activity.findViewById(R.id.circularSeekBar)).getProgress());
        // Robolectric only records started services, so the service is built and started by hand
        // to read its notification.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        ForegroundService fg = Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(fg).getLastForegroundNotification();
        assertEquals("Warm-up", notification.extras.getString(Notification.EXTRA_TEXT));

        // Pause keeps the remaining seconds; the description, the list sheet and music open.
        activity.findViewById(R.id.playPauseLayout).performClick();
        assertFalse(prefs().getBoolean("isPlaying", true));
        idle(3000);
        // After three more seconds of idle time the stored remaining time is 2, so pausing stopped
        // the countdown.
        assertEquals(2, prefs().getInt("currentDuration", 0));
        activity.findViewById(R.id.infoImage).performClick();
        Dialog description = ShadowDialog.getLatestDialog();
        assertEquals("Loosen up slowly", ((TextView) description.findViewById(R.id.workoutDesc)).getText().toString());
        description.dismiss();
        // Called the way the layout's click handler would be, with a null view; the 100 ms idle
        // lets the sheet's fragment transaction run.
        activity.exerciseList(null);
        idle(100);
        ExerciseListSheet sheet = (ExerciseListSheet) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(3, ((RecyclerView) sheet.requireView().findViewById(R.id.exerciseListRecycler)).getAdapter().getItemCount());
        sheet.dismiss();
        activity.OpenMusic(null);
        // The music action is an intent whose selector carries CATEGORY_APP_MUSIC.
        assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

        // Next moves on; the back press asks first, and "no" stays.
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals("Brisk walk", text(activity, R.id.currentExerciseTextView));
        assertEquals("1", text(activity, R.id.timeLeftText));
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_you_want_to_exit_current_session), shadowOf(exit).getTitle().toString());
        // The negative button closes the question and leaves the session running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // The rest plays through and the last exercise ends in the finish screen.
        idle(2700 + 5000 + 2700 + 4000);
        assertTrue(activity.isFinishing());
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("Morning walk", finish.getStringExtra("pack_name"));
    }

    @Test
    public void finishScreenShowsTheWorkoutWithConfettiAndLeadsHomeOrToShare() {
        // 40.6 is shown rounded as 41, 125 is shown as 2, and dateClicked 3 marks day three as
        // done and day four as next.
        prefs().edit().putFloat("metValueSum", 40.6f).putLong("totalWorkoutTime", 125).putInt("dateClicked", 3).apply();
        Intent intent = new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "Morning walk");
        ExerciseFinishActivity activity = Robolectric.buildActivity(ExerciseFinishActivity.class, intent).setup().get();
        assertEquals("Morning walk week 1", text(activity, R.id.textViewPack));
        assertEquals("41", text(activity, R.id.caloriesBurned));
        assertEquals("2", text(activity, R.id.totalWorkoutTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayThreeTick).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayFourText).getVisibility());
        // An active confetti system shows the confetti started when the screen opened.
        assertTrue(((nl.dionsegijn.konfetti.xml.KonfettiView) activity.findViewById(R.id.viewKonfetti)).getActiveSystems().size() > 0);

        activity.findViewById(R.id.doneCardView).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Share asks for storage, never granted on recent Android; it shares whatever the answer.
        activity.findViewById(R.id.shareCardView).performClick();
        // The permission request is answered as denied by calling the callback directly.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the earlier chooser so the next read returns only what this click starts.
        clearStartedActivities();
        activity.findViewById(R.id.shareCardView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which must carry a stream to share.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doneCardView).getVisibility());
    }
}
