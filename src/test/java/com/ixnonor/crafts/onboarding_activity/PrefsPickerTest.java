/*
 * Checks the preference picker that OnBoardingMainActivity shows when started with the changePrefs
 * extra. First the choices are made to fail to load by routing the HTTP client through a closed
 * local proxy; saving then must keep the stored "prefsPlan". The proxy is removed, and on a second
 * start the test waits for the choices, picks another one and expects it to be saved and the
 * activity to finish.
 */
package com.ixnonor.crafts.onboarding_activity;

import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import id.ApiClient;
import learn.japanese.language.speak.R;

/** The preference picker that Settings opens (OnBoardingMainActivity with changePrefs). */
@RunWith(RobolectricTestRunner.class)
public class PrefsPickerTest {

    /**
     * Builds and fully starts the picker with the same extra the Settings entry passes.
     */
    static OnBoardingMainActivity picker() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), OnBoardingMainActivity.class)
                .putExtra("changePrefs", "changePrefs");
        return Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
    }

    @Test
    public void savesThePickOnceTheChoicesAreShownAndKeepsThePlanWhenTheyFailToLoad() {
        AppTestSupport.startHost();
        // A plan is stored beforehand so the test can tell whether saving kept it or replaced it.
        prefs().edit().putString("prefsPlan", "Origami").apply();
        // The proxy set through this client is what makes the picker's load fail, so it must be in
        // place before picker() is called.
        ApiClient api = new ApiClient(ApplicationProvider.getApplicationContext(), null, null);
        api.getHttpClient().setProxy("127.0.0.1", 9); // nothing listens there: the load fails
        try {
            OnBoardingMainActivity offline = picker();
            // Waits up to 10 s for the toast that marks the failed load.
            waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
            offline.findViewById(R.id.savePrefsButton).performClick();
            assertEquals("Origami", prefs().getString("prefsPlan", ""));
        } finally {
            // Done in finally so the proxy is removed even when an assertion fails, leaving the
            // second half and later tests able to load.
            api.getHttpClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

        OnBoardingMainActivity online = picker();
        LinearLayout choices = online.findViewById(R.id.prefsChoices);
        // Waits for more than two choices so that index 2 exists before it is used.
        waitFor(() -> choices.getChildCount() > 2, 10000);
        assertTrue(((CheckBox) choices.getChildAt(0)).isChecked());
        ((CheckBox) choices.getChildAt(0)).setChecked(false);
        ((CheckBox) choices.getChildAt(2)).setChecked(true);
        online.findViewById(R.id.savePrefsButton).performClick();
        // The saved plan stays encoded, with %20 in place of the space, and saving also finishes
        // the activity.
        assertEquals("Paper%20Flowers", prefs().getString("prefsPlan", ""));
        assertTrue(online.isFinishing());
    }
}
