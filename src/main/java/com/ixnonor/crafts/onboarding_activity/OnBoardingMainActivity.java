/*
 * Sells the monthly premium through the billing library, and doubles as the home-category
 * preference picker. The price comes from prefs, falling back to ApiClient's default. Buying
 * starts a PurchaseLauncher with this activity as the purchases listener, so a successful purchase
 * returns in onPurchasesUpdated, which sets the premium flags and closes. In picker mode the
 * category check boxes are filled asynchronously from the home URL's reply and pre-checked from
 * the saved plan; saving encodes the checked names back into prefsPlan.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import billing.PurchaseLauncher;
import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * The premium offer: its features and price, and the button that buys it. Opened with the extra
 * changePrefs (from Settings) it shows the preference picker instead: the home categories as check
 * boxes, stored as pref prefsPlan, the picked names URL-encoded and joined by commas
 * ("Origami,Paper%20Flowers"), which NewHome appends to its page as &prefs=.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_main);
        String price = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("monthlyPrice", ApiClient.premiumPrice);
        ((TextView) findViewById(R.id.premiumPrice)).setText(price);
        // A failure to start the purchase flow is only reported with a toast; the screen stays
        // open.
        findViewById(R.id.buyPremiumButton).setOnClickListener(v -> {
            try {
                new PurchaseLauncher(this, this).launchPurchase(ApiClient.premiumProductId, "premium");
            } catch (Exception e) {
                Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
        findViewById(R.id.closePremium).setOnClickListener(v -> finish());
        // Any non-null changePrefs value switches to the picker; the offer is still built first
        // and then hidden.
        if (getIntent().getStringExtra("changePrefs") != null) {
            showPrefsPicker();
        }
    }

    void showPrefsPicker() {
        findViewById(R.id.premiumOffer).setVisibility(View.GONE);
        findViewById(R.id.prefsPicker).setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        List<String> picked = new ArrayList<>();
        // Entries are trimmed and decoded, so "Paper%20Flowers" becomes "Paper Flowers" and can be
        // compared with box labels; empty entries, as from an empty pref, are skipped.
        for (String item : prefs.getString("prefsPlan", "").split(",")) {
            if (!item.trim().isEmpty()) {
                picked.add(Uri.decode(item.trim()));
            }
        }
        LinearLayout choices = findViewById(R.id.prefsChoices);
        findViewById(R.id.savePrefsButton).setOnClickListener(v -> {
            StringBuilder plan = new StringBuilder();
            for (int i = 0; i < choices.getChildCount(); i++) {
                CheckBox box = (CheckBox) choices.getChildAt(i);
                if (box.isChecked()) {
                    if (plan.length() > 0) {
                        plan.append(",");
                    }
                    // Uri.encode also encodes commas, so a category name that contains one can't
                    // split into two entries when read back.
                    plan.append(Uri.encode(box.getText().toString()));
                }
            }
            if (choices.getChildCount() > 0) { // the saved plan stays until the choices are shown
                prefs.edit().putString("prefsPlan", plan.toString()).apply();
            }
            finish();
        });
        // The choices are the home categories the content server lists for this app
        try {
            ApiClient api = new ApiClient(this, null, null);
            // The reply is read as a JSON array of objects, each with a "category" name.
            api.getHttpClient().get(this, getString(R.string.homeurl) + api.getQueryParams(this), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONArray categories = new JSONArray(new String(response));
                        for (int i = 0; i < categories.length(); i++) {
                            // Boxes are added in reply order; a malformed entry stops the loop,
                            // keeping the boxes before it.
                            CheckBox box = new CheckBox(OnBoardingMainActivity.this);
                            box.setText(categories.getJSONObject(i).getString("category"));
                            box.setTextColor(0xFFFFFFFF);
                            box.setButtonTintList(ColorStateList.valueOf(0xFFD6B47D));
                            // Matching is exact on the decoded label, so a saved name that no
                            // longer appears in the reply is dropped on the next save.
                            box.setChecked(picked.contains(box.getText().toString()));
                            choices.addView(box);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure no boxes are added, so saving then keeps the old plan.
                    Toast.makeText(OnBoardingMainActivity.this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with at least one purchase counts; cancels and errors leave the screen
        // open with nothing changed.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            ApiClient.isPremium = true;
            // Both prefs are written along with the in-memory ApiClient.isPremium, so premium
            // holds for this process and later starts.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
            finish();
        }
    }
}
