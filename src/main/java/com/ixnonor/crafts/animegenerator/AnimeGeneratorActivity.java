/*
 * A screen that only inflates its layout and finishes when the close control is tapped.
 */
package com.ixnonor.crafts.animegenerator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.japanese.language.speak.R;

/**
 * The anime generator screen that NewHome's assistant button opens in the anime drawing package.
 */
public class AnimeGeneratorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_generator);
        // Closing just finishes, returning to whatever started it.
        findViewById(R.id.closeAnimeGenerator).setOnClickListener(v -> finish());
    }
}
