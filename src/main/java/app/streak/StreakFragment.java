/*
 * Shows the streak rewards as a two-column grid. onViewCreated opens the package-named preferences
 * file first and then calls getRewards. getRewards walks fifteen parallel thresholds and titles
 * and compares each threshold with the stored highest video streak. For each one it builds a
 * RewardItem with an unlocked or locked icon and a description looked up by resource name. The
 * finished list goes to a RewardAdapter, which is created only while an activity is attached;
 * getRewards reads the sharedPreferences field, so it depends on onViewCreated having assigned it
 * first.
 */
package app.streak;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import learn.japanese.language.speak.R;

import kotlin.collections.CollectionsKt;

public final class StreakFragment extends Fragment {
    private RecyclerView recyclerView;
    private SharedPreferences sharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streak, container, false);
    }


    public final List<RewardItem> getRewards() {
        List<RewardItem> rewards = new ArrayList<>();
        // Index i of numbers matches index i of titles, and both hold 15 entries; the loop runs
        // over numbers, so titles must stay at least as long.
        List numbers = CollectionsKt.listOf(new Integer[]{1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365});
        List titles = CollectionsKt.listOf(new String[]{"Radiant Beginnings", "Joyful Success Duet", "Triumphant Harmony", "Ascending Bliss", "Lucky Streak Symphony", "Perfect Ten Euphoria", "Marvelous Month Milestone", "Fortune Flourish Fiesta", "Endurance Odyssey of Joy", "Quarter Quest Jubilation", "Century of Cheerful Dedication", "Half-Year Heroic Highs", "Tenacious Trail of Happiness", "Triple Century Jubilance", "Yearlong Victory Voyage"});
        int index = 0;


        for (int count = numbers.size(); index < count; ++index) {
            int number = ((Number) numbers.get(index)).intValue();
            String title = (String) titles.get(index);
            // Addition runs before concatenation, so index 0 gives "1.png" rather than "01.png";
            // the badge name uses this 1-based number whether or not the reward is achieved.
            String badgeIcon = index + 1 + ".png";
            Integer highestStreak = sharedPreferences != null ? sharedPreferences.getInt("HighestVideoStreakCount", 0) : null;
            Log.d("VideoStreak", "VideoStreakCount: " + highestStreak + ", number = " + numbers.get(index));

            boolean achieve = false;
            String streakIcon;

            // A threshold counts as reached when the stored best is at least that value. With a
            // best of 7, threshold 5 (index 3) is achieved with icon "4.png", while threshold 10
            // shows "lock-old.png".
            if (highestStreak >= number) {
                streakIcon = (index + 1) + ".png";
                achieve = true;
            } else {
                streakIcon = "lock-old.png";
            }


            Resources resources = this.getResources();
            // Resource names are 1-based, so index 3 looks up achieve_Desc_4, or share_Desc_4 once
            // that threshold is achieved.
            String resourceName = "achieve_Desc_" + (index + 1);
            Context context = this.getContext();
            int stringResourceId = resources.getIdentifier(resourceName, "string", context != null ? context.getPackageName() : null);

            // Achieved streaks use the share description instead
            if (achieve) {
                Resources shareResources = getResources();
                resourceName = "share_Desc_" + (index + 1);
                Context shareContext = getContext();
                stringResourceId = shareResources.getIdentifier(resourceName, "string", shareContext != null ? shareContext.getPackageName() : null);
            }
            // The threshold is passed as the format argument and fills the placeholder in
            // whichever string was chosen.
            String streakDesc = getResources().getString(stringResourceId, number);


            RewardItem rewardItem = new RewardItem(number, title, streakDesc, achieve, streakIcon, badgeIcon);
            rewards.add(rewardItem);
        }

        return rewards;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the same package-named preferences file that the application class and the
        // messaging service read.
        this.sharedPreferences = this.requireActivity().getSharedPreferences(this.requireActivity().getPackageName(), Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.rewardsRecyclerView);
        RewardAdapter rewardAdapter = null;

        Context context = this.getContext();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        recyclerView.setLayoutManager(layoutManager);
        List<RewardItem> rewardItems = getRewards();

        FragmentActivity activity = getActivity();

        if (activity != null) {
            rewardAdapter = new RewardAdapter(rewardItems, requireContext(), activity);
        }
        recyclerView.setAdapter(rewardAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
