package com.aravind.onetimepurchase;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/*
 * Stand-in for the one-time-offer purchase library (not the real library, which is not served):
 * shows the offer, and as no store is reachable here every purchase answers unpaid.
 */
public class PremiumOneTime extends Activity {

    public interface NotificationListener {
        void scheduleNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.parseColor("#1E2A38"));
        TextView title = new TextView(this);
        title.setText("One-time offer");
        title.setTextColor(Color.WHITE);
        title.setTextSize(26);
        TextView from = new TextView(this);
        from.setText(getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) ? "From your reminder" : "Premium for " + getIntent().getStringExtra("packageId"));
        from.setTextColor(Color.LTGRAY);
        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(v -> Toast.makeText(this, "Purchase unavailable", Toast.LENGTH_SHORT).show());
        Button close = new Button(this);
        close.setText("No thanks");
        close.setOnClickListener(v -> {
            if (OneTimeOfferManager.notificationListener != null) {
                OneTimeOfferManager.notificationListener.scheduleNotification();
            }
            if (OneTimeOfferManager.finishListener != null) {
                OneTimeOfferManager.finishListener.onFinish(this);
            }
            finish();
        });
        layout.addView(title);
        layout.addView(from);
        layout.addView(buy);
        layout.addView(close);
        setContentView(layout);
    }
}
