/*
 * Shows one pack passed in through the launching intent: a collapsing toolbar with its title and
 * image, and a vertical list of its exercises. onCreate reads the pack and a premium flag from
 * intent extras before any view uses them. The start button is hidden at creation. When pressed,
 * it saves a preference and vibrates briefly, and it opens the onboarding screen if the pack has
 * exercises and the flag is the text "true". Most steps catch and print their own failures, so the
 * rest of the screen still builds.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import exercises.ExercisesAdapter;
import learn.japanese.language.speak.R;
import pack.Pack;

public class PackListActivity extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbar;
    ImageView toolbarImage;
    Pack pack;

    SharedPreferences prefs;

    RecyclerView exercisesRecycler;

    /**
     * Overwritten in onCreate by the "itemPremium" extra and compared as text, not as a boolean.
     */
    String premiumFlag = "true";

    String extraValue = "";

    /**
     * Saved under "dateClicked" on each start press; this class never changes it from 0.
     */
    int dateClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_details);

        prefs = PackListActivity.this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        pack = (Pack) getIntent().getSerializableExtra("pack_extra");
        // If the extra is missing this is null. The equals check in the click handler then throws,
        // and the outer catch leaves the press without navigation.
        premiumFlag = getIntent().getStringExtra("itemPremium");

        final Button startButton = findViewById(R.id.startButton);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbarImage = findViewById(R.id.collapsing_toolbar_bg);
        try {
            collapsingToolbar.setTitle(pack.getTitle());
            collapsingToolbar.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            collapsingToolbar.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pack.getImage() != null) {
                // Glide loads asynchronously and shows the default tile until the image arrives; a
                // pack with no image gets the tile directly.
                Glide.with(this).load(pack.getImage()).placeholder(R.drawable.tile_default_diet).into(toolbarImage);
            } else {
                toolbarImage.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hidden from the start, so the click handler runs only if the button is made visible
        // elsewhere.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    prefs.edit().putInt("dateClicked", dateClicked).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect needs API 26; older devices get the same 35 ms pulse through
                    // the older overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    } else {
                        if (vibrator != null) {
                            vibrator.vibrate(35);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Navigation requires a non-empty exercise list and the flag "true"; otherwise
                    // the press only saves and vibrates.
                    if (pack.getExercises().size() > 0) {
                        if (premiumFlag.equals("true")) {
                            try {
                                Intent intent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                                intent.putExtra("fromCardView", "fromCardView");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        exercisesRecycler = findViewById(R.id.exercisesRecyclerView);
        // Caches up to 20 off-screen item views to cut rebinding while scrolling.
        exercisesRecycler.setItemViewCacheSize(20);
        exercisesRecycler.setDrawingCacheEnabled(true);
        exercisesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        exercisesRecycler.setLayoutManager(linearLayoutManager);

        ExercisesAdapter adapter = new ExercisesAdapter(this, pack.getExercises());
        exercisesRecycler.setAdapter(adapter);

    }
}
