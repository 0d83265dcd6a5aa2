/*
 * Robolectric tests that drive ExerciseActivity and ExerciseFinishActivity by clicking views,
 * writing preferences and letting time pass with idle, then check what lands in shared preferences
 * and on screen. Calorie and time totals, how the finish screen formats them, and resuming after
 * an exit, a pause or a relaunch are each pinned with worked values. Preferences persist between
 * the phases of one test, so later phases either clear them or rely on what earlier phases left.
 */
package com.ixnonor.crafts.workout;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.workout.WorkoutJobsTest.idle;
import static com.ixnonor.crafts.workout.WorkoutJobsTest.text;
import static com.ixnonor.crafts.workout.WorkoutJobsTest.workout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.exercise_activity.ExerciseActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import learn.japanese.language.speak.R;
import model.Exercise;

/** The workout's calorie and time rules and its resume rules. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {

    Application app;
    /**
     * Exercises of 600 and 300 seconds. The calorie test expects the first title to count at 3.5
     * and the second, which has no value of its own, at the default 4.3.
     */
    List<Exercise> walk = Arrays.asList(new Exercise("Moderate walking", "", 1, 600, ""),
            new Exercise("Stretch it", "", 1, 300, ""));

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
        WorkoutJobsTest.playableSounds();
    }

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so without this reset the French case would leave later
        // tests outside English, where nothing is counted.
        Locale.setDefault(Locale.US);
    }

    ExerciseActivity open(Intent intent) {
        return Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
    }

    /** Skips on after the given seconds are left of the current exercise. */
    static void skipWithLeft(ExerciseActivity activity, int secondsLeft) {
        // Sets how much of the current exercise counts as done before skipping. In the first test,
        // 180 left of the 300-second second exercise counts 120 seconds. The null goes in as the
        // clicked view.
        prefs().edit().putInt("currentDuration", secondsLeft).apply();
        activity.NextExercise(null);
    }

    @Test
    public void caloriesAddMetTimesElapsedFromADefaultStartAndTimeAddsElapsedSeconds() {
        ExerciseActivity activity = open(workout(walk, 900).putExtra("exerciseStart", false));
        skipWithLeft(activity, 0);
        // First exercise, all 600 s elapsed: 1493 * 3.5 / 24 * 600 / 3600 ≈ 36.29, and with the
        // added 4.3 the expected sum is ≈ 40.59.
        float sum = 4.3f + 1493f * 3.5f / 24 * 600 / 3600;
        assertEquals(sum, prefs().getFloat("metValueSum", 0), 0.01);
        assertEquals(600, prefs().getLong("totalWorkoutTime", 0));
        // The exercises total 900 s, so after the first one the 300 s left read as 5, in minutes.
        assertEquals("5", text(activity, R.id.timeLeftText));
        // A title without a MET value counts at the default 4.3; the last exercise finishes the workout.
        skipWithLeft(activity, 180);
        // Second exercise, 180 left of 300, so 120 s elapsed: 1493 * 4.3 / 24 * 120 / 3600 ≈ 8.92
        // more, ≈ 49.51 in all, and time grows by 600 + 120 = 720.
        assertEquals(sum + 1493f * 4.3f / 24 * 120 / 3600, prefs().getFloat("metValueSum", 0), 0.01);
        assertEquals(720, prefs().getLong("totalWorkoutTime", 0));
        assertTrue(activity.isFinishing());

        // Men burn at 1662 instead of 1493.
        prefs().edit().clear().putString("gender", "man").apply();
        // A clear() on an editor runs before its puts whatever the call order, as
        // SharedPreferences editors do, so gender stays while the old totals go.
        skipWithLeft(open(workout(walk, 900)), 0);
        assertEquals(4.3f + 1662f * 3.5f / 24 * 600 / 3600, prefs().getFloat("metValueSum", 0), 0.01);

        // Outside English nothing is counted, and the finish screen hides both totals.
        prefs().edit().clear().apply();
        Locale.setDefault(Locale.FRANCE);
        skipWithLeft(open(workout(walk, 900)), 0);
        assertFalse(prefs().contains("metValueSum"));
        assertFalse(prefs().contains("totalWorkoutTime"));
        ExerciseFinishActivity finish = Robolectric.buildActivity(ExerciseFinishActivity.class).setup().get();
        assertEquals(View.GONE, finish.findViewById(R.id.totalCalorieLayout).getVisibility());
        assertEquals(View.GONE, finish.findViewById(R.id.totalTimeLayout).getVisibility());
    }

    @Test
    public void finishScreenShowsSecondsUnderAMinuteElseWholeMinutesAndRoundedCalories() {
        // 12.5 shows as 13, so calories round half up; 59 s, being under a minute, shows as
        // seconds.
        prefs().edit().putLong("totalWorkoutTime", 59).putFloat("metValueSum", 12.5f).apply();
        ExerciseFinishActivity finish = Robolectric.buildActivity(ExerciseFinishActivity.class).setup().get();
        assertEquals("59", text(finish, R.id.totalWorkoutTime));
        assertEquals("Sec Total", text(finish, R.id.minTotal));
        assertEquals("13", text(finish, R.id.caloriesBurned));

        // 179 s shows as 2, so minutes are cut down rather than rounded: 179 / 60 = 2.98.
        prefs().edit().putLong("totalWorkoutTime", 179).apply();
        finish = Robolectric.buildActivity(ExerciseFinishActivity.class).setup().get();
        assertEquals("2", text(finish, R.id.totalWorkoutTime));
        assertEquals("Min Total", text(finish, R.id.minTotal));
    }

    @Test
    public void anExitedWorkoutResumesWhereItStoppedAndWaitsForPlay() {
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class, workout(walk, 900)).setup();
        ExerciseActivity activity = controller.get();
        idle(3000 + 2700 + 1500);
        skipWithLeft(activity, 0);
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default true makes this check fail if the exit never wrote the key.
        assertFalse(prefs().getBoolean("exerciseService", true));
        controller.pause().stop().destroy();

        // The first exercise was skipped before exiting, so the reopened workout starts on the
        // second.
        ExerciseActivity again = open(workout(walk, 900));
        assertEquals("Stretch it", text(again, R.id.currentExerciseTextView));
        // Six seconds on, it is still not playing: a resumed workout waits for the play click.
        idle(6000);
        assertFalse(prefs().getBoolean("isPlaying", false));
        again.findViewById(R.id.playPauseLayout).performClick();
        assertTrue(prefs().getBoolean("isPlaying", false));

        // A pause keeps the seconds left; play continues from them after the short lead-in.
        idle(2700 + 2500);
        int left = prefs().getInt("currentDuration", 0);
        again.findViewById(R.id.playPauseLayout).performClick();
        idle(5000);
        assertEquals(left, prefs().getInt("currentDuration", 0));
        again.findViewById(R.id.playPauseLayout).performClick();
        idle(1000 + 500);
        assertEquals(left - 1, prefs().getInt("currentDuration", 0));

        // So does a relaunch mid-exercise: it shows the seconds left and continues from them.
        again.findViewById(R.id.playPauseLayout).performClick();
        // The click just before this paused the workout, so the new activity must pick up the
        // paused count.
        ExerciseActivity relaunched = open(workout(walk, 900));
        // Shown as minutes and seconds, two digits each: 75 s left reads 01:15.
        assertEquals(String.format("%02d:%02d", (left - 1) / 60, (left - 1) % 60), text(relaunched, R.id.exercise_time_textView));
        relaunched.findViewById(R.id.playPauseLayout).performClick();
        idle(1000 + 500);
        assertEquals(left - 2, prefs().getInt("currentDuration", 0));
    }

    @Test
    public void aFinishedWorkoutLeavesTheNextOneToStartAtItsFirstExerciseAfresh() {
        ExerciseActivity first = open(workout(walk, 900));
        idle(3000 + 2700 + 1500);
        skipWithLeft(first, 0);
        skipWithLeft(first, 0);
        assertTrue(first.isFinishing());
        // Runs the finish screen that the workout launched, as a user would reach it, before the
        // next workout opens.
        Robolectric.buildActivity(ExerciseFinishActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        clearStartedActivities();

        ExerciseActivity second = open(workout(Arrays.asList(new Exercise("Jogging", "", 1, 60, ""),
                new Exercise("Cool-down", "", 1, 60, "")), 120));
        assertEquals("Jogging", text(second, R.id.currentExerciseTextView));
        // The first workout's totals are gone before the second begins.
        assertFalse(prefs().contains("metValueSum"));
        idle(3000 + 2700 + 1500);
        assertTrue(prefs().getBoolean("isPlaying", false));
        // Position 0, and a 60-second exercise showing 00:59, mean that none of the first
        // workout's progress carried over.
        assertEquals(0, prefs().getInt("currentExercisePosition", -1));
        assertEquals("00:59", text(second, R.id.exercise_time_textView));
    }

    @Test
    public void afterAShareThePauseButtonPausesTheExercise() {
        ExerciseActivity activity = open(workout(walk, 900));
        idle(3000 + 2700 + 1500);
        ArrayList<View> share = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(share, activity.getString(R.string.exercise_share),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        share.get(0).performClick();
        activity.findViewById(R.id.playPauseLayout).performClick();
        String shown = text(activity, R.id.exercise_time_textView);
        idle(5000);
        // The default true fails the check if the pause never wrote isPlaying.
        assertFalse(prefs().getBoolean("isPlaying", true));
        assertEquals("the exercise's time stands still", shown, text(activity, R.id.exercise_time_textView));
    }
}
