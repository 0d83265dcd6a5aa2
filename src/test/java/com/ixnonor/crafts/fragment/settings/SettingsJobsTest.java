/*
 * Drives the settings screen and what it opens, in Robolectric. It covers each card's started
 * intent, the notification and theme switches with the prefs they write, and the login result
 * label. It also follows favourites from the video list to the grid, the offline dialog, the sync
 * with the store, the category request form whose post ContentServer records, and the language
 * chooser's restart. Taps go through click, which clears the record of started activities first,
 * so the intent it returns is the one that tap started. Night mode, default locale and the strict
 * activity check are process-wide, so tearDown puts them back after each test.
 */
package com.ixnonor.crafts.fragment.settings;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.nextStartedActivity;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.MainActivityJobsTest;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.others.BannerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer;
import id.ApiClient;
import learn.japanese.language.speak.R;

/** The settings screen and what it opens: favourites, the category request form, the language chooser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Path whose last posted body ContentServer.lastPost returns; the category request form posts
     * to it.
     */
    static final String SIGNUP = "feeds.example/otherapps/videoFeeds/makeup_json.php";

    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
        MainActivity.showIntro = true;
    }

    @After
    public void tearDown() {
        // Undoes the strict activity check that everyCardOpensWhatItsCodeSays turns on, so later
        // tests can again start intents that no activity resolves.
        shadowOf(app).checkActivities(false);
        // The theme tests change the process-wide night mode; following the system again keeps the
        // next test from starting in their pick.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The language tests change the default locale; US is restored for the next test.
        Locale.setDefault(Locale.US);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // idleFor moves the clock 50 ms forward and also runs delayed tasks that fall due in that
        // window, not only the ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    static SettingsActivity settings() {
        return start(SettingsActivity.class, new Intent(ApplicationProvider.getApplicationContext(), SettingsActivity.class));
    }

    static Intent click(Activity activity, int id) {
        return click(activity.getWindow().getDecorView(), id);
    }

    static Intent click(View screen, int id) {
        // Clearing first means the intent returned, waited for with a limit of 1000, is the one
        // this tap started and not one left from an earlier start.
        clearStartedActivities();
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStartedActivity(1000);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static NetworkInfo online(boolean connected) {
        // Connected gives an active Wi-Fi network; null means no active network at all, which is
        // what the offline cases set.
        return connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null;
    }

    @Test
    public void everyCardOpensWhatItsCodeSays() {
        // Set before the screen opens, so the language card is shown.
        prefs().edit().putBoolean("multiplelanguages", true).apply();
        SettingsActivity settings = settings();
        assertEquals("Version 1.0", text(settings, R.id.version));
        assertEquals(View.GONE, settings.findViewById(R.id.cardLogin).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changelanguage).getVisibility());

        // Each row is a card id, the activity its tap must start, and an extra key whose value
        // must equal the key itself; RemoveAds, for example, must start OnBoardingMainActivity
        // with fromCardView set to "fromCardView". Null means no extra is checked.
        Object[][] cards = {
                {R.id.RemoveAds, OnBoardingMainActivity.class, "fromCardView"},
                {R.id.changePrefs, OnBoardingMainActivity.class, "changePrefs"},
                {R.id.newCategory, SignupActivity.class, null},
                {R.id.favs, FavoriteActivity.class, null},
                {R.id.privacyPolicy, PrivacyAndTerms.class, "privacy"},
                {R.id.TermsOfUse, PrivacyAndTerms.class, "termsofuse"},
                {R.id.changelanguage, LanguageActivity.class, null}};
        for (Object[] card : cards) {
            Intent started = click(settings, (int) card[0]);
            assertEquals(((Class<?>) card[1]).getName(), started.getComponent().getClassName());
            if (card[2] != null) {
                assertEquals(card[2], started.getStringExtra((String) card[2]));
            }
        }

        // Tell a friend wraps a text share in a chooser; the store link travels as the wrapped
        // intent's text.
        Intent chooser = click(settings, R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnonor.crafts", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.ixnonor.crafts", click(settings, R.id.RateApp).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio",
                click(settings, R.id.moreappsRelative).getDataString());

        // without a market app the store's web page opens
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.ixnonor.crafts");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store link resolves; with checkActivities on, starting an unresolved intent
        // throws ActivityNotFoundException, so the market link fails and the tap falls back to the
        // web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, click(settings, R.id.RateApp).getData());
    }

    @Test
    public void settingsDestinationOfMainShowsTheScreen() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Settings is also a navigation destination inside MainActivity; its views then live in
        // the main window, so click and text find them through main.
        main.navController.navigate(R.id.settingsFragment2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 1.0", text(main, R.id.version));
        assertEquals(FavoriteActivity.class.getName(), click(main, R.id.favs).getComponent().getClassName());
    }

    @Test
    public void notificationsCardTogglesPrefAndLabel() {
        SettingsActivity settings = settings();
        // without the permission the label is off and so is the pref
        assertEquals(app.getString(R.string.off), text(settings, R.id.autoMayarrow));
        // A missing key would return the default true, so reading false shows the screen wrote
        // false.
        assertFalse(prefs().getBoolean("notification", true));
        settings.findViewById(R.id.autoMay).performClick();
        assertEquals(app.getString(R.string.notify_on), text(settings, R.id.autoMayarrow));
        assertTrue(prefs().getBoolean("notification", false));
        // Read with default true and found false, so the toggle stored NotifyPermissionAsked as
        // false.
        assertFalse(prefs().getBoolean("NotifyPermissionAsked", true));
        settings.findViewById(R.id.autoMay).performClick();
        assertEquals(app.getString(R.string.notify_off), text(settings, R.id.autoMayarrow));
        assertFalse(prefs().getBoolean("notification", true));

        // With the permission granted and the pref on, a freshly opened screen starts with the on
        // label.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putBoolean("notification", true).apply();
        assertEquals(app.getString(R.string.notify_on), text(settings(), R.id.autoMayarrow));
    }

    /**
     * Weighted brightness using the 0.299, 0.587 and 0.114 channel weights on 0–255 channels:
     * white gives 255 and black 0, so below 40 counts as a dark surface and above 150 or 180 as
     * light text.
     */
    static double luminance(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    @Test
    public void darkThemeGivesDarkScreensWithReadableTextAndHoldsAfterARestart() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // A completed premium_lifetime purchase, built with MainActivityJobsTest's helpers,
        // unlocks the theme card before it is tapped.
        main.onPurchasesUpdated(MainActivityJobsTest.ok(), Collections.singletonList(MainActivityJobsTest.purchase("premium_lifetime", 0)));
        // One tap from the unset start goes to Dark, the first step of the cycle checked in
        // darkThemeCyclesOnlyForPremium.
        settings().findViewById(R.id.darkTheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new screen is opened so its colours come from the theme now applied, not from the
        // screen the tap was made on.
        SettingsActivity settings = settings();
        assertTrue(luminance(((ColorDrawable) settings.getWindow().getDecorView().getBackground()).getColor()) < 40);
        assertTrue(luminance(((CardView) settings.findViewById(R.id.darkTheme)).getCardBackgroundColor().getDefaultColor()) < 40);
        assertTrue(luminance(((TextView) settings.findViewById(R.id.RemoveAdsText)).getCurrentTextColor()) > 180);
        assertTrue(luminance(((TextView) settings.findViewById(R.id.darkThemearrow)).getCurrentTextColor()) > 150);
        // MainActivity started again under the pick must have a dark window and a dark bottom
        // navigation fill.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue(luminance(((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor()) < 40);
        assertTrue(luminance(((MaterialShapeDrawable) main.findViewById(R.id.nav_view).getBackground()).getFillColor().getDefaultColor()) < 40);

        // a new process: a light system, which AppCompat follows until the app's start applies the pick
        RuntimeEnvironment.setQualifiers("+notnight");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Application.onCreate is run again so the start-up code reads the stored pick and applies
        // it before MainActivity is built.
        app.onCreate();
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue(luminance(((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor()) < 40);
        settings = settings();
        assertEquals("Dark", text(settings, R.id.darkThemearrow));
        assertTrue(luminance(((ColorDrawable) settings.getWindow().getDecorView().getBackground()).getColor()) < 40);
    }

    @Test
    public void darkThemeCyclesOnlyForPremium() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.darkTheme).performClick();
        // Without premium the tap only raises the upsell dialog, and the -5 default coming back
        // shows themeOfApp was never written.
        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.discovered_premium), shadowOf(upsell).getTitle().toString());
        assertEquals(-5, prefs().getInt("themeOfApp", -5));
        clearStartedActivities();
        // Its positive button leads to OnBoardingMainActivity with the same fromCardView extra as
        // the Remove ads card.
        upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent premium = nextStartedActivity(1000);
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));

        prefs().edit().putBoolean("sixMonthSubscribed", true).apply();
        // Each tap moves themeOfApp and the night mode one step: from the unset start to 2 with
        // MODE_NIGHT_YES, then 1 with MODE_NIGHT_NO, then -1 with following the system, labelled
        // Dark, Light and Auto in turn.
        int[][] cycle = {{2, AppCompatDelegate.MODE_NIGHT_YES}, {1, AppCompatDelegate.MODE_NIGHT_NO},
                {-1, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM}};
        String[] labels = {"Dark", "Light", "Auto"};
        for (int i = 0; i < cycle.length; i++) {
            // A fresh screen each round, so the tap starts from the stored value; the label is
            // read on yet another fresh screen, so it reflects the stored pick.
            settings = settings();
            settings.findViewById(R.id.darkTheme).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cycle[i][0], prefs().getInt("themeOfApp", -5));
            assertEquals(cycle[i][1], AppCompatDelegate.getDefaultNightMode());
            assertEquals(labels[i], text(settings(), R.id.darkThemearrow));
        }
    }

    @Test
    public void loginResultSetsTheLabel() {
        SettingsActivity settings = settings();
        assertEquals(app.getString(R.string.login_signup), text(settings, R.id.cardLoginText));
        // Each row is a status extra, null for none, and a result code; they are applied in order
        // to the same screen, so the label carries over. Only an OK result with signOutSuccess
        // returns it to login_signup; a cancelled sign-out leaves log_out.
        String[][] results = {{"signInSuccess", "ok"}, {"signOutSuccess", "cancelled"}, {"other", "ok"}, {null, "ok"},
                {"signOutSuccess", "ok"}};
        String[] labels = {app.getString(R.string.log_out), app.getString(R.string.log_out),
                app.getString(R.string.log_out), app.getString(R.string.log_out), app.getString(R.string.login_signup)};
        for (int i = 0; i < results.length; i++) {
            // Every tap on the login card starts NewLoginActivity with dataAction signIn, and the
            // row's result is then fed back as if that screen returned it.
            Intent login = click(settings, R.id.cardLogin);
            assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("signIn", login.getStringExtra("dataAction"));
            shadowOf(settings).receiveResult(login, "ok".equals(results[i][1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    results[i][0] == null ? new Intent() : new Intent().putExtra("status", results[i][0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(results[i][0], labels[i], text(settings, R.id.cardLoginText));
        }

        // the sign-in screen turned while its account picker is open opens no second picker
        clearStartedActivities();
        ActivityController<NewLoginActivity> login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent(app, NewLoginActivity.class).putExtra("dataAction", "signIn")).setup();
        // Setting up the sign-in screen starts one activity, the account picker; after recreate no
        // further one is started.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        login.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The colour at the middle of the picture an image view shows, or 0 while it shows none. */
    static int pictureColour(ImageView image) {
        // A missing or non-bitmap drawable gives 0, meaning no picture yet; a loaded picture is
        // read at its centre pixel.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videosFavouritedFromTheListShowTheirPicturesInTwoColumnsAndOpenThePlayer() {
        SecondMainActivity videos = start(SecondMainActivity.class, new Intent(app, SecondMainActivity.class)
                .putExtra("videofragment", true).putExtra("code", "Origami").putExtra("name", "Origami"));
        RecyclerView list = videos.findViewById(R.id.secondList);
        // The list fills only after its data arrives, so the test waits for the adapter and both
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 5000);
        for (int i = 0; i < 2; i++) {
            // Each row's card click yields the player intent, which is then started directly; the
            // player's favourite button stores that video.
            SecondMainActivity player = start(SecondMainActivity.class, click(list.getChildAt(i), R.id.favoriteCardView));
            player.findViewById(R.id.favoriteButton).performClick();
        }

        // Favourites are opened through the settings card, so the path from settings is part of
        // the check.
        FavoriteActivity favourites = start(FavoriteActivity.class, click(settings(), R.id.favs));
        RecyclerView grid = favourites.findViewById(R.id.favoriteRecyclerView);
        assertEquals(View.GONE, favourites.findViewById(R.id.noDataLayout).getVisibility());
        waitFor(() -> grid.getChildCount() == 2, 5000);
        // The holder at adapter position 0 is used rather than child 0, so the first favourite is
        // read whatever order the children are in.
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        ImageView picture = row.findViewById(R.id.favoriteImageView);
        // Pictures load asynchronously; the wait ends only when both cells show their expected
        // centre colours, the first and the second video's.
        waitFor(() -> pictureColour(picture) == 0xFFE4572E
                && pictureColour(grid.getChildAt(1).findViewById(R.id.favoriteImageView)) == 0xFF76B041, 10000);
        TextView title = row.findViewById(R.id.favoriteName);
        assertEquals("Origami for beginners", title.getText().toString());
        assertTrue("the title fits its half-width column", title.getLineCount() <= 2);
        assertTrue("the picture stands above the title", picture.getBottom() <= title.getTop());
        assertEquals("Crafty Hands", ((TextView) row.findViewById(R.id.authorName)).getText().toString());

        // Tapping a favourite opens the player with the stored code and channel.
        Intent opened = click(row, R.id.favoriteCardView);
        assertEquals(SecondMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("playerfragment", false));
        assertEquals("vid001", opened.getStringExtra("code"));
        assertEquals("Crafty Hands", opened.getStringExtra("channel"));
    }

    @Test
    public void favouritesShowEmptyStateAndOfflineDialog() {
        FavoriteActivity empty = start(FavoriteActivity.class, new Intent(app, FavoriteActivity.class));
        // With nothing stored, only the empty state shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.favoriteRecyclerView).getVisibility());

        BannerItem item = new BannerItem();
        item.setName("Paper crane");
        item.setTitle("Paper crane");
        item.setCode("xyz123");
        // The item is stored under its upper-cased name in the ApiClient's db, which the
        // favourites list later shows as its single item.
        new ApiClient(app, null, null).db.addItem("PAPER CRANE", item);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so opening favourites shows the no-connection dialog instead of
        // loading the list.
        shadowOf(connectivity).setActiveNetworkInfo(online(false));
        FavoriteActivity offline = start(FavoriteActivity.class, new Intent(app, FavoriteActivity.class));
        RecyclerView list = offline.findViewById(R.id.favoriteRecyclerView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // Retrying while still offline replaces the dialog with a new one, and the list stays
        // without an adapter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertNull(list.getAdapter());

        shadowOf(connectivity).setActiveNetworkInfo(online(true));
        // Online again, the retry loads the one stored item.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(connectivity).setActiveNetworkInfo(online(false));
        FavoriteActivity cancelled = start(FavoriteActivity.class, new Intent(app, FavoriteActivity.class));
        // The negative button gives up and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void homeSyncKeepsFavouriteStoresEqual() {
        // One favourite lives only in the favslist pref as Gson JSON and the other only in the db,
        // so each side lacks one.
        BannerItem inPrefs = new BannerItem();
        inPrefs.setName("Paper crane");
        BannerItem inStore = new BannerItem();
        inStore.setName("Clay pot");
        prefs().edit().putString("favslist", new Gson().toJson(Collections.singletonList(inPrefs))).apply();
        ApiClient client = new ApiClient(app, null, null);
        client.db.addItem("CLAY POT", inStore);

        start(MainActivity.class, new Intent(app, MainActivity.class));
        // Starting MainActivity merges both ways; the wait ends once each side holds the other's
        // item.
        waitFor(() -> client.db.hasItem("PAPER CRANE") && prefs().getString("favslist", "").contains("Clay pot"), 10000);
        assertEquals(2, client.db.getItems().size());
        // After the merge the pref equals the Gson JSON of the db's items, so both stores agree
        // item for item and in the same order.
        assertEquals(new Gson().toJson(client.db.getItems()), prefs().getString("favslist", ""));
    }

    @Test
    public void categoryRequestPostsTheFormAndCloses() {
        // The form is started from the intent the new category card produced.
        SignupActivity form = start(SignupActivity.class, click(settings(), R.id.newCategory));
        ((EditText) form.findViewById(R.id.input_email)).setText("maker@example.com");
        ((EditText) form.findViewById(R.id.user_name)).setText("Paper flowers");
        ((CheckBox) form.findViewById(R.id.checkbox_verify)).setChecked(true);
        // a request that fails keeps the form open to send again
        AppTestSupport.whileRequestsFail(() -> {
            form.findViewById(R.id.btn_signup).performClick();
            // The button is enabled again once the failed send has ended, which is what the wait
            // watches for.
            waitFor(() -> form.findViewById(R.id.btn_signup).isEnabled(), 5000);
        });
        assertFalse(form.isFinishing());
        form.findViewById(R.id.btn_signup).performClick();
        // A send disables the button at once, before any reply arrives; the screen finishes only
        // after the post succeeds.
        assertFalse(form.findViewById(R.id.btn_signup).isEnabled());
        waitFor(form::isFinishing, 10000);

        // The last body posted to SIGNUP holds a params object and a headers object; the email and
        // category fields map to email and categoryRequest, and the checked box to newsletter "1".
        JsonObject got = JsonParser.parseString(ContentServer.lastPost(SIGNUP)).getAsJsonObject();
        JsonObject params = got.getAsJsonObject("params");
        assertEquals("signup", params.get("action").getAsString());
        assertEquals("maker@example.com", params.get("email").getAsString());
        assertEquals("Paper flowers", params.get("categoryRequest").getAsString());
        assertEquals("1", params.get("newsletter").getAsString());
        assertEquals("com.ixnonor.crafts", params.get("appname").getAsString());
        // The bolton header carries the app's colour string resource.
        assertEquals(app.getString(R.string.colour), got.getAsJsonObject("headers").get("bolton").getAsString());
    }

    @Test
    public void categoryRequestRefusesBadFormsAndSendsNothing() {
        // Each row is an email, a category, and the one field that must show an error: an empty
        // email, an email without a domain, and a blank category.
        String[][] forms = {{"", "Paper flowers", "email"}, {"maker@", "Paper flowers", "email"},
                {"maker@example.com", "   ", "category"}};
        for (String[] values : forms) {
            // The last post before the tap; an equal value afterwards shows nothing was sent.
            String before = ContentServer.lastPost(SIGNUP);
            SignupActivity form = start(SignupActivity.class, new Intent(app, SignupActivity.class));
            EditText email = form.findViewById(R.id.input_email);
            EditText category = form.findViewById(R.id.user_name);
            email.setText(values[0]);
            category.setText(values[1]);
            Button send = form.findViewById(R.id.btn_signup);
            send.performClick();
            // 300 ms of idle gives any send time to start before the checks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(values[2].equals("email"), email.getError() != null);
            assertEquals(values[2].equals("category"), category.getError() != null);
            assertTrue(send.isEnabled());
            assertFalse(form.isFinishing());
            assertEquals(before, ContentServer.lastPost(SIGNUP));
        }
    }

    /** The home's tile names, once they include the given one. */
    static List<String> tilesWith(MainActivity main, String tile) {
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        // Polls with a limit of 10000 until the given tile name appears; the list returned is the
        // one from the last attempt.
        waitFor(() -> {
            // Cleared on each attempt so names from a failed try do not pile up.
            shown.clear();
            for (int i = 0; tiles.getAdapter() != null && i < tiles.getAdapter().getItemCount(); i++) {
                // Each position is bound into a new holder of view type 0 instead of reading
                // laid-out children, so tiles outside the visible area count too.
                RecyclerView.ViewHolder holder = tiles.getAdapter().createViewHolder(tiles, 0);
                tiles.getAdapter().bindViewHolder(holder, i);
                shown.add(((TextView) holder.itemView.findViewById(R.id.tileName)).getText().toString());
            }
            return shown.contains(tile);
        }, 10000);
        return shown;
    }

    /** Picks a language in the chooser that Settings opens, then follows the restart to the home. */
    static MainActivity pickLanguage(MainActivity main, int position, String splashText) {
        // Settings is reached inside the home, and its language card then opens the chooser.
        main.navController.navigate(R.id.settingsFragment2);
        shadowOf(Looper.getMainLooper()).idle();
        LanguageActivity chooser = start(LanguageActivity.class, click(main, R.id.changelanguage));
        ListView list = chooser.findViewById(R.id.languageList);
        clearStartedActivities();
        // performItemClick needs a view for the row, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(chooser.isFinishing());
        Intent restart = nextStartedActivity(1000);
        // The restart clears the task, so the app starts over from the splash screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashScreen splash = start(SplashScreen.class, restart);
        // The splash text in the new language shows the pick has taken effect before the home
        // opens.
        assertEquals(splashText, text(splash, R.id.textView));
        // The splash in turn starts MainActivity, waited for with a limit of 5000.
        return start(MainActivity.class, nextStartedActivity(5000));
    }

    @Test
    public void pickedLanguageRestartsTheAppInItBothWays() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Waits until the home has set multiplelanguages, which the language card needs in order
        // to show.
        waitFor(() -> prefs().getBoolean("multiplelanguages", false), 10000);
        tilesWith(main, "Knitting");
        main.navController.navigate(R.id.settingsFragment2);
        shadowOf(Looper.getMainLooper()).idle();
        LanguageActivity chooser = start(LanguageActivity.class, click(main, R.id.changelanguage));
        ListView list = chooser.findViewById(R.id.languageList);
        assertEquals("English", list.getAdapter().getItem(0));
        assertEquals("Español", list.getAdapter().getItem(1));
        // English, the current language, starts as the checked row.
        assertEquals(0, list.getCheckedItemPosition());

        main = pickLanguage(main, 1, "Ideas de manualidades paso a paso");
        // The pick is stored as the languageset pref, which reads en when unset.
        assertEquals("es", prefs().getString("languageset", "en"));
        // The tiles come back in Spanish, with the English name gone.
        assertFalse(tilesWith(main, "Tejido").contains("Knitting"));
        // Picking English again brings back the English splash text and tiles.
        main = pickLanguage(main, 0, "Step-by-step craft ideas");
        assertFalse(tilesWith(main, "Knitting").contains("Tejido"));
    }
}
