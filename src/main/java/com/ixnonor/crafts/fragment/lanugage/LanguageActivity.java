/*
 * Lets the user pick the app's display language from the list stored by MainActivity. It builds
 * parallel code and name lists from the stored JSON and checks the current code. A pick saves the
 * code, clears the cached home reply, applies the locale to the application's resources and
 * restarts the task at SplashScreen.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import id.LocalStore;
import learn.japanese.language.speak.R;

/**
 * The language chooser: lists the languages in pref "appLanguages" (JSON {languages:[{code,
 * name}]}, written by MainActivity) by name with the current one ("languageset", default en)
 * checked. A pick stores its code in "languageset" and restarts the app at SplashScreen.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String current = prefs.getString("languageset", "en");
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // The two lists grow together so positions match; a malformed entry throws and stops the
        // loop, keeping the entries before it, and unparseable JSON gives an empty list.
        try {
            JSONArray languages = new JSONObject(prefs.getString("appLanguages", "{\"languages\":[]}"))
                    .getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                codes.add(languages.getJSONObject(i).getString("code"));
                // A language with no name is shown by its code.
                names.add(languages.getJSONObject(i).optString("name", codes.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView list = findViewById(R.id.languageList);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // A stored code not in the list leaves nothing checked.
        if (codes.contains(current)) {
            list.setItemChecked(codes.indexOf(current), true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // commit rather than apply writes synchronously, so the restarted SplashScreen reads
            // the new value.
            prefs.edit().putString("languageset", codes.get(position)).commit();
            // The home shows the new language's reply, not the json stored for the old one.
            LocalStore store = new LocalStore(this);
            store.saveJson("", "main");
            store.close();
            // SplashScreen sets a locale only for languages other than English, so the app's
            // resources take the pick here, either way.
            Locale locale = new Locale(codes.get(position));
            Locale.setDefault(locale);
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(locale);
            getApplicationContext().getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            Intent restart = new Intent(this, SplashScreen.class);
            // Clearing the task discards every screen already built in the old language.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restart);
            finish();
        });
    }
}
