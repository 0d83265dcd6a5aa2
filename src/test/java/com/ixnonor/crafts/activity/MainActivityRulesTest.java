/*
 * Robolectric tests pin down the rules that MainActivity's jobs depend on: how deep links are cut
 * and routed, when a seven-day premium runs out, which purchase ids unlock the app, and which
 * bottom-bar tabs survive. The launch, daysAgo, ok and purchase helpers come from
 * MainActivityJobsTest. Each test starts the host through AppTestSupport and resets the static
 * premium flag. follow() runs one link through handleDeepLink and returns the Intent it started,
 * or null if it started none. Prefs written before a launch are read by that launch.
 */
package com.ixnonor.crafts.activity;

import static com.ixnonor.crafts.AppTestSupport.clearStartedActivities;
import static com.ixnonor.crafts.AppTestSupport.prefs;
import static com.ixnonor.crafts.activity.MainActivityJobsTest.daysAgo;
import static com.ixnonor.crafts.activity.MainActivityJobsTest.launch;
import static com.ixnonor.crafts.activity.MainActivityJobsTest.launchWithBar;
import static com.ixnonor.crafts.activity.MainActivityJobsTest.ok;
import static com.ixnonor.crafts.activity.MainActivityJobsTest.purchase;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import id.ApiClient;
import id.DeepLinkPatterns;
import learn.japanese.language.speak.R;

/** The rules MainActivity's jobs rest on: deep-link parsing, expiry, purchase ids, menu pruning. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest {

    Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
        // ApiClient.isPremium is static and purchaseIdsDecideWhatUnlocks sets it to true, so it is
        // cleared here to keep one test's purchase out of the next.
        ApiClient.isPremium = false;
    }

    /**
     * Returns null when the link starts nothing, as for an article link that has an id but no slug
     * after it.
     */
    Intent follow(MainActivity main, String link) {
        // Clears the record of started activities so the Intent returned is the one this link
        // caused and not an earlier one.
        clearStartedActivities();
        // "Pushed" is the title passed with the link, and it comes back as the "title" argument of
        // the webview screen.
        main.handleDeepLink(link, "Pushed", main);
        // Runs work posted to the main looper within 20 ms of fake time, so a start that the
        // handler posts instead of making at once is still recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deepLinksSplitAfterTheirPrefixAndRouteToTheirScreens() {
        // Index 1 of the split is everything after the pattern, query string included, so "?y=1"
        // must survive the cut.
        assertEquals("https://a.example/x?y=1", DeepLinkPatterns.OPEN_URL.split("deeplink.example/openurl/https://a.example/x?y=1")[1]);
        assertEquals("friends", DeepLinkPatterns.REFERRAL.split("deeplink.example/referralurl/friends")[1]);
        // A single piece means the plural articles path is not cut as an article link.
        assertEquals(1, DeepLinkPatterns.ARTICLE.split("deeplink.example/articles").length);

        MainActivity main = launch();
        Intent article = follow(main, "deeplink.example/article/42/how-to-fold");
        assertTrue(article.getBooleanExtra("articlefragment", false));
        assertEquals("42", article.getStringExtra("id"));
        // The same id without a slug after it is not routed, so follow returns null.
        assertNull(follow(main, "deeplink.example/article/42"));
        // An http link on a second host is also read as an article, with its id taken from the
        // same place in the path.
        assertEquals("7", follow(main, "http://recipes.example/article/7/x").getStringExtra("id"));

        Intent category = follow(main, "deeplink.example/category/Knitting/all");
        assertEquals("Knitting", category.getStringExtra("code"));

        Intent page = follow(main, "deeplink.example/openurl/https://app.example/page.html");
        assertEquals(SecondMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("webview", page.getStringExtra("fragment"));
        Bundle args = page.getBundleExtra("args");
        assertEquals("https://app.example/page.html", args.getString("url"));
        assertTrue(args.getBoolean("params"));
        assertEquals("Pushed", args.getString("title"));
        // The openurl2 form with a #noparams ending sets "params" to false, where the plain
        // openurl form above sets it to true.
        assertFalse(follow(main, "deeplink.example/openurl2/https://app.example/p.html#noparams").getBundleExtra("args").getBoolean("params"));
        assertTrue(follow(main, "deeplink.example/referralurl/https://app.example/refer.html").getBundleExtra("args").getBoolean("referal"));
        assertTrue(follow(main, "deeplink.example/feedback").getBundleExtra("args").getBoolean("feedback"));

        // External links open as a view Intent whose data is the rest of the link, not as the
        // in-app webview.
        assertEquals("https://app.example/out.html", follow(main, "deeplink.example/openurlexternally/https://app.example/out.html").getDataString());
        // The review link builds a store Intent from the app's package id.
        assertEquals("market://details?id=com.ixnonor.crafts", follow(main, "deeplink.example/review").getDataString());
        assertEquals(OnBoardingMainActivity.class.getName(), follow(main, "deeplink.example/premium").getComponent().getClassName());
        // A share link names its target app and its text as two path segments; the text keeps its
        // spaces.
        Intent share = follow(main, "deeplink.example/share/whatsapp/Look at this");
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sevenDayPremiumEndsExactlyAfterSevenDays() {
        // 6.99 days is just inside the seven-day window and 7.01 is just past it, so the boundary
        // is tested from both sides across two launches.
        prefs().edit().putString("fullAppConsumablePurchaseDate", daysAgo(6.99)).apply();
        launch();
        assertTrue(prefs().getBoolean("premiumapp", false));
        prefs().edit().putString("fullAppConsumablePurchaseDate", daysAgo(7.01)).apply();
        launch();
        // The default here is true, so the check passes only if the launch actually wrote false.
        assertFalse(prefs().getBoolean("premiumapp", true));
    }

    @Test
    public void purchaseIdsDecideWhatUnlocks() throws Exception {
        MainActivity main = launch();
        // An article pack purchase shows the congrats dialog but does not set "premiumapp".
        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("premium_article_pack", 0)));
        assertEquals(app.getString(R.string.congrats), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs().getBoolean("premiumapp", false));

        // Clears the last dialog so the null checks below see only dialogs from the later calls.
        ShadowAlertDialog.reset();
        // A full-app id unlocks silently: no dialog, with both the stored flag and the static flag
        // set.
        main.onPurchasesUpdated(ok(), Collections.singletonList(purchase("assistant_premium", 0)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs().getBoolean("premiumapp", false));
        assertTrue(ApiClient.isPremium);

        // Response code 1 is the billing library's user-cancelled code, so even a lifetime id is
        // ignored and no dialog appears.
        main.onPurchasesUpdated(BillingResultCodes.cancelled(), Collections.singletonList(purchase("premium_lifetime", 0)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static class BillingResultCodes {
        static com.android.billingclient.api.BillingResult cancelled() {
            return com.android.billingclient.api.BillingResult.newBuilder().setResponseCode(1).build();
        }
    }

    /**
     * Item ids in menu order, so assertArrayEquals checks both which tabs were pruned and the
     * order of the rest.
     */
    static int[] ids(Menu menu) {
        int[] ids = new int[menu.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = menu.getItem(i).getItemId();
        }
        return ids;
    }

    @Test
    public void tabsAreKeptOnlyWhereTheirContentIs() {
        // offline, so that no reply fetched at start changes the prefs between the starts
        shadowOf((ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With nothing stored, only the home and search tabs are left.
        assertArrayEquals(new int[]{R.id.newTrackHomeFragment, R.id.searchFragment2},
                ids(launchWithBar(R.id.nav_view_keto).bottomNav.getMenu()));

        // Two course languages, the new-and-hot flag and an empty groups list together bring the
        // diet list and community tabs in.
        prefs().edit().putString("courseLangs", "en,es").putBoolean("showNewAndHot", true)
                .putString("groupingDatas", "{\"home\":{\"groups\":[]}}").apply();
        assertArrayEquals(new int[]{R.id.newTrackHomeFragment, R.id.dietListFragment, R.id.searchFragment2, R.id.communityFragment},
                ids(launchWithBar(R.id.nav_view_keto).bottomNav.getMenu()));

        // A language setting plus a non-empty groups list gives the grouping tab in place of the
        // diet list, and drops search.
        prefs().edit().putString("languageset", "fr")
                .putString("groupingDatas", "{\"home\":{\"groups\":[{\"id\":1}]}}").apply();
        assertArrayEquals(new int[]{R.id.newTrackHomeFragment, R.id.groupingFragment, R.id.communityFragment},
                ids(launchWithBar(R.id.nav_view_keto).bottomNav.getMenu()));
    }
}
