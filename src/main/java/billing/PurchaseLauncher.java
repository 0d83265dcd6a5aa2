/*
 * Wraps one BillingClient built at construction. Every purchase result passes through its listener
 * before reaching the caller's listener. launchPurchase checks that the Play billing service can
 * be bound, stores the kind, connects, queries the single in-app product, and launches the
 * purchase flow on the UI thread for each product detail returned. The stored kind is shared with
 * the purchase listener, which judges each result by the kind of the most recent launch.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Buys one in-app product through Google Play; the results reach the given listener. A
 * "fullAppConsumable" purchase also records its date, which starts its seven days.
 */
public class PurchaseLauncher {

    Activity activity;
    BillingClient billingClient;
    /**
     * Kind passed to the latest launchPurchase call. It starts empty, so a result that arrives
     * before any launch never records a date.
     */
    String kind = "";

    public PurchaseLauncher(Activity activity, PurchasesUpdatedListener listener) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((result, purchases) -> {
                    // The date is saved only for an OK result with a non-empty purchase list while
                    // kind is "fullAppConsumable". Cancelled or failed results pass straight
                    // through.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                            && !purchases.isEmpty() && kind.equals("fullAppConsumable")) {
                        // Stored as local time in yyyy-MM-dd HH:mm:ss form in the package-named
                        // preferences, replacing any earlier date.
                        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                                .putString("fullAppConsumablePurchaseDate",
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                                .apply();
                    }
                    // Called for every result, whether or not a date was saved.
                    listener.onPurchasesUpdated(result, purchases);
                })
                .build();
    }

    // Throws where Google Play's billing service is not on the device.
    public void launchPurchase(String productId, String kind) {
        Intent service = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // An empty answer means no installed service answers the Play Store billing bind action.
        if (activity.getPackageManager().queryIntentServices(service, 0).isEmpty()) {
            throw new IllegalStateException("Google Play billing is not available");
        }
        // Set before connecting, so the purchase listener sees it when the result arrives.
        this.kind = kind;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup ends here, and the caller's listener hears nothing.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();
                // An empty details list launches no flow.
                billingClient.queryProductDetailsAsync(params, (result, details) -> {
                    for (ProductDetails product : details) {
                        BillingFlowParams flow = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(product)
                                        .build()))
                                .build();
                        // Posted to the UI thread because the details callback is not guaranteed
                        // to run there.
                        activity.runOnUiThread(() -> billingClient.launchBillingFlow(activity, flow));
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
