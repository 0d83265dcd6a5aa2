/*
 * Shows the AI screen by inflating its layout and placing a new AiFragment into the container
 * view.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ai.AiFragment;

import learn.japanese.language.speak.R;

public final class NewAIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_aiactivity);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it would discard that restored state.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.ai_fragment_container, new AiFragment());
            ft.commit();
        }
    }
}
