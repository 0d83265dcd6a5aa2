/*
 * Hosts the settings screen by inflating activity_settings and placing a new SettingsFragment into
 * fragment_container_settings with a replace transaction that is committed at once.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.japanese.language.speak.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SettingsFragment settingsFragment = new SettingsFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_settings, settingsFragment).commit();
    }
}
