/*
 * An activity that only hosts CommunityFragment, so the same page can open full screen outside
 * MainActivity's tabs.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.japanese.language.speak.R;

/**
 * The "new and hot" community screen: hosts CommunityFragment in community_container.
 */
public class CommunityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.community_container, new CommunityFragment())
                    .commit();
        }
    }
}
