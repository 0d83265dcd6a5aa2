package com.ixnonor.crafts.fragment.streak;

import static com.ixnonor.crafts.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.streak.RewardItem;
import app.streak.StreakFragment;
import app.streak.StreakSampleDialog;
import learn.japanese.language.speak.R;

/** StreakActivity started by its own intent: the streak badges. */
@RunWith(RobolectricTestRunner.class)
public class StreakActivityTest {

    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
    }

    @Test
    public void showsTheBadgesReachedByTheHighestStreakAndOpensOne() {
        prefs().edit().putInt("HighestVideoStreakCount", 7).apply();
        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rewardsRecyclerView);
        assertEquals(15, grid.getAdapter().getItemCount());

        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Radiant Beginnings", ((TextView) first.findViewById(R.id.rewardTitle)).getText().toString());
        assertEquals(app.getString(R.string.share_Desc_1, 1), ((TextView) first.findViewById(R.id.rewardDesc)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rewardAchieved).getVisibility());

        List<RewardItem> rewards = ((StreakFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_streak)).getRewards();
        RewardItem seven = rewards.get(4);
        RewardItem ten = rewards.get(5);
        assertTrue(seven.getAchieved());
        assertEquals("5.png", seven.getStreakIcon());
        assertEquals(app.getString(R.string.share_Desc_5, 7), seven.getDesc());
        assertEquals(false, ten.getAchieved());
        assertEquals("lock-old.png", ten.getStreakIcon());
        assertEquals("6.png", ten.getBadgeIcon());
        assertEquals(app.getString(R.string.achieve_Desc_6, 10), ten.getDesc());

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
