/*
 * Hosts a Favorite list: each time the activity is created, it sets the activity_favorite layout
 * and replaces the contents of the fragment container with a new Favorite instance.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import learn.japanese.language.speak.R;

public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Fragment favoriteList=new Favorite();
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container_favs,favoriteList)
                .commit();
    }
}
