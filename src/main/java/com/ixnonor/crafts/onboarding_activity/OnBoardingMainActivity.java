package com.ixnonor.crafts.onboarding_activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import billing.PurchaseLauncher;
import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * The premium offer: its features and price, and the button that buys it.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_main);
        String price = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("monthlyPrice", ApiClient.premiumPrice);
        ((TextView) findViewById(R.id.premiumPrice)).setText(price);
        findViewById(R.id.buyPremiumButton).setOnClickListener(v -> {
            try {
                new PurchaseLauncher(this, this).launchPurchase(ApiClient.premiumProductId, "premium");
            } catch (Exception e) {
                Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
        findViewById(R.id.closePremium).setOnClickListener(v -> finish());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            ApiClient.isPremium = true;
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", true).apply();
            finish();
        }
    }
}
