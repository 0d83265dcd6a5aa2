/*
 * Shows the recipe layout. The activity sets its content view on creation and does nothing else.
 */
package com.ixnonor.crafts.keto.recipe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.japanese.language.speak.R;

public class RecipeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
    }
}
