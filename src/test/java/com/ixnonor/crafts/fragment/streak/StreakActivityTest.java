/*
 * Drives the video streak end to end under Robolectric. Videos are opened in SecondMainActivity's
 * player, and a MainActivity is paused and resumed to see which StreakDialog card it shows.
 * StreakFragment's rewards are then read in StreakActivity. Days pass by moving the stored
 * "lastVideoStreakDay" back rather than the clock, so the tests depend only on shared preferences
 * and the order of calls: a video must have counted before daysPass can shift its day.
 */
package com.ixnonor.crafts.fragment.streak;

import static com.ixnonor.crafts.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.streak.RewardItem;
import app.streak.StreakFragment;
import app.streak.StreakSampleDialog;
import dialogs.StreakDialog;
import learn.japanese.language.speak.R;

/** The video streak: counted by the player, its card on return home, its badges in StreakActivity. */
@RunWith(RobolectricTestRunner.class)
public class StreakActivityTest {

    /**
     * Application context, refreshed before every test.
     */
    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Runs before every test, ahead of any activity the test builds.
        AppTestSupport.startHost();
    }

    void openVideo(String code) {
        // The code doubles as the title, and setup() drives the activity through create, start and
        // resume, which is when the tests expect the video to be counted.
        Robolectric.buildActivity(SecondMainActivity.class, new Intent(app, SecondMainActivity.class)
                .putExtra("playerfragment", true).putExtra("code", code).putExtra("title", code)).setup();
    }

    /** A day passes: the day the player last counted becomes the day before it. */
    static void daysPass(int days) throws Exception {
        // Parsing uses this pattern with Locale.US so month abbreviations stay fixed; a stored
        // value in any other form makes parse throw, so a video must have counted first.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(prefs().getString("lastVideoStreakDay", "")));
        // With days = 1 the stored day becomes yesterday, so today's next video continues the
        // streak; with days = 2 a whole day lies between them and the streak restarts.
        day.add(Calendar.DATE, -days);
        prefs().edit().putString("lastVideoStreakDay", format.format(day.getTime())).apply();
    }

    /** The title of the streak card MainActivity shows on return, or null when it shows none. */
    static String cardOnReturn(ActivityController<MainActivity> main) {
        // Taken before the resume so that a card already shown earlier is not mistaken for a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Pausing and resuming is what makes MainActivity check for a streak card.
        main.pause().resume();
        Dialog card = ShadowDialog.getLatestDialog();
        // Null covers both cases: no new dialog appeared, or the new one is some other dialog
        // type.
        if (card == before || !(card instanceof StreakDialog)) {
            return null;
        }
        // The card is dismissed first; its views can still be read through the dialog afterwards.
        card.dismiss();
        return ((TextView) card.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void videosOnDaysInARowCountTheStreakItsCardAndBadges() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh MainActivity shows no card before any video has played.
        assertNull(cardOnReturn(main));
        openVideo("a1");
        openVideo("a2");
        // Two videos on the same day yield a single card, the one for a streak of 1.
        assertEquals("the day's first video counts", "Radiant Beginnings", cardOnReturn(main));
        openVideo("a3");
        assertNull("more videos that day change nothing", cardOnReturn(main));
        daysPass(1);
        openVideo("b1");
        // After daysPass(1) the new video is on the next day, so the streak reaches 2 and the
        // second badge's card appears.
        assertEquals("Joyful Success Duet", cardOnReturn(main));
        daysPass(2);
        openVideo("c1");
        // After daysPass(2) a day is skipped, so the streak falls back to 1 and the first card
        // shows again.
        assertEquals("a missed day starts again", "Radiant Beginnings", cardOnReturn(main));
        assertEquals(1, prefs().getInt("VideoStreakCount", 0));

        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        List<RewardItem> rewards = ((StreakFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_streak)).getRewards();
        // The count restarted at 1, but the highest streak stays at 2, so index 1 (the second
        // badge) is still achieved while index 2 is not.
        assertTrue("the highest streak keeps its badges", rewards.get(1).getAchieved());
        assertFalse(rewards.get(2).getAchieved());
    }

    @Test
    public void showsTheBadgesReachedByTheHighestStreakAndOpensOne() {
        // The highest streak is set directly to 7, with no videos played.
        prefs().edit().putInt("HighestVideoStreakCount", 7).apply();
        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        // Idling runs the posted layout work so the grid has view holders to read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rewardsRecyclerView);
        // All 15 badges are listed, reached or not.
        assertEquals(15, grid.getAdapter().getItemCount());

        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Radiant Beginnings", ((TextView) first.findViewById(R.id.rewardTitle)).getText().toString());
        // A badge's description is its share string formatted with its streak, 1 for the first
        // badge.
        assertEquals(app.getString(R.string.share_Desc_1, 1), ((TextView) first.findViewById(R.id.rewardDesc)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rewardAchieved).getVisibility());

        List<RewardItem> rewards = ((StreakFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_streak)).getRewards();
        // Index 4 needs a streak of 7 and is reached. Index 5 needs 10 and is not, so it shows the
        // lock icon and an achieve_ description, and its numbered icon is kept as the badge icon.
        RewardItem seven = rewards.get(4);
        RewardItem ten = rewards.get(5);
        assertTrue(seven.getAchieved());
        assertEquals("5.png", seven.getStreakIcon());
        assertEquals(app.getString(R.string.share_Desc_5, 7), seven.getDesc());
        assertEquals(false, ten.getAchieved());
        assertEquals("lock-old.png", ten.getStreakIcon());
        assertEquals("6.png", ten.getBadgeIcon());
        assertEquals(app.getString(R.string.achieve_Desc_6, 10), ten.getDesc());

        // Clicking the second badge opens its sample dialog, whose text is share_Desc_2 formatted
        // with 2.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StreakSampleDialog);
        assertEquals("Joyful Success Duet", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(app.getString(R.string.share_Desc_2, 2), ((TextView) dialog.findViewById(R.id.contentTextView)).getText().toString());
        dialog.findViewById(R.id.goBackButton).performClick();
        assertTrue(!dialog.isShowing());
    }
}
