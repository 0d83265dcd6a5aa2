/*
 * Dialog that shows one streak reward: the title, a description with the count filled in, and an
 * icon loaded from the app's bundled assets, plus a button that closes it. The constructor only
 * stores these values, and onCreate sets up the window and binds them to the views.
 */
package app.streak;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import learn.japanese.language.speak.R;

import kotlin.text.StringsKt;

public final class StreakSampleDialog extends Dialog {
    private final String title;
    private final int count;
    private final String description;
    private final String icon;

    public StreakSampleDialog(Context context, String title, int count, String description, String icon) {
        super(context);
        this.title = title;
        this.count = count;
        this.description = description;
        this.icon = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView, or the
        // call throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.streak_sample_dialog_layout);
        Window window = this.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView titleTextView = this.findViewById(R.id.titleTextView);
        TextView contentTextView = this.findViewById(R.id.contentTextView);
        final TextView goBackButton = this.findViewById(R.id.goBackButton);
        final ImageView iconImageView = this.findViewById(R.id.iconImageView);
        titleTextView.setText(title);
        // Every literal "10" in the description becomes the count, so "Keep it up for 10 days"
        // with count 30 reads "Keep it up for 30 days". A description without "10" is shown as
        // given.
        contentTextView.setText(StringsKt.contains(this.description, "10", false) ? StringsKt.replace(this.description, "10", String.valueOf(this.count), false) : this.description);
        Resources resources = this.getContext().getResources();
        // Glide loads the icon file from the shareCard/assets asset folder and shows tile_default
        // until the file arrives.
        RequestBuilder requestBuilder = Glide.with(this.getContext()).load("file:///android_asset/shareCard/assets/" + this.icon).placeholder(ResourcesCompat.getDrawable(resources, R.drawable.tile_default, null));
        requestBuilder.into(iconImageView);
        goBackButton.setOnClickListener(v -> dismissDialog(this, v));
    }

    private static final void dismissDialog(StreakSampleDialog dialog, View v) {
        dialog.dismiss();
    }
}
