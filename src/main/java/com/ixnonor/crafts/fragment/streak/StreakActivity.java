/*
 * Shows the streak screen by inflating a layout that holds a container and placing a new
 * StreakFragment into it on creation.
 */
package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.japanese.language.speak.R;
import app.streak.StreakFragment;

public final class StreakActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak);

        StreakFragment streakFragment = new StreakFragment();
        // Uses replace, so any fragment already in the container is swapped out.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_streak, streakFragment).commit();
    }
}
