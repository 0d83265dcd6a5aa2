/*
 * Walks the launch path under Robolectric. The splash screen is built, and the intent it starts is
 * reused to build the main activity. The home tiles are then compared, in order, with the
 * categories the local host serves from a JSON file. A second case stores the premium flag before
 * the splash is built and checks its title and background.
 */
package com.ixnonor.crafts.activity;

import static com.ixnonor.crafts.AppTestSupport.nextStartedActivity;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.others.BannerAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import learn.japanese.language.speak.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs before each test so the category request made by the main activity has a host to
     * answer.
     */
    @Before
    public void startServer() {
        AppTestSupport.startHost();
    }

    @Test
    public void splashOpensMainWhoseHomeShowsTheServedCategories() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Waits up to 5000 ms for the splash screen to start its next activity. That intent is
        // passed unchanged to buildActivity, so any extras the splash put on it reach
        // MainActivity.
        Intent next = nextStartedActivity(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // The expected names and count come from the same JSON array the host returns, so editing
        // that file changes both sides of the check.
        JSONArray served = new JSONArray(new String(Files.readAllBytes(
                Paths.get("stubs/data/api.example/home/categories.php.com.ixnonor.crafts.en.json"))));
        // The list's adapter arrives after the response does. Waiting for a BannerAdapter holding
        // the full count keeps the loop below from binding before the data is in.
        waitFor(() -> tiles.getAdapter() instanceof BannerAdapter && tiles.getAdapter().getItemCount() == served.length(), 10000);

        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            expected.add(served.getJSONObject(i).getString("category"));
            RecyclerView.Adapter adapter = tiles.getAdapter();
            // A fresh holder of view type 0 is created and bound at each position, so every tile
            // name can be read without laying out or scrolling the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(tiles, 0);
            adapter.bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.tileName)).getText().toString());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void premiumSplashIsGoldWithPremiumTitle() {
        // Stored before the splash is built, because its title and background are read from this
        // flag during setup.
        prefs().edit().putBoolean("premiumapp", true).apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals(0xFFD6B47D, ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
    }
}
