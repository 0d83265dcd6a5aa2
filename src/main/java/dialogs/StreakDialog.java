/*
 * Fills its layout in onCreate from the constructor's values, so these are fixed before the dialog
 * is shown; the back button only dismisses it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import learn.japanese.language.speak.R;

/**
 * The card shown when the daily streak reaches a milestone: its title, the day count and the
 * milestone's image from assets shareCard/assets.
 */
public class StreakDialog extends Dialog {

    Activity activity;
    String title;
    int count;
    String image;

    public StreakDialog(Context context, Activity activity, String title, int count, String image) {
        super(context);
        this.activity = activity;
        this.title = title;
        this.count = count;
        this.image = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streak_sample_dialog_layout);
        if (getWindow() != null) {
            // A transparent window background lets only the layout's own shape show, without the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        ((TextView) findViewById(R.id.contentTextView)).setText(
                getContext().getResources().getQuantityString(R.plurals.streak_days, count, count));
        // image is a file name inside assets/shareCard/assets; the placeholder shows while it
        // loads.
        Glide.with(getContext()).load("file:///android_asset/shareCard/assets/" + image)
                .placeholder(R.drawable.tile_default)
                .into((ImageView) findViewById(R.id.iconImageView));
        findViewById(R.id.goBackButton).setOnClickListener(v -> dismiss());
    }
}
