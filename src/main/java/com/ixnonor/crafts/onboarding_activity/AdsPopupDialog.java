/*
 * Builds a full-width dialog with one action button and records in preferences that it has been
 * seen. On creation it clears the window background, sets a minimum width from the width it was
 * given, logs an analytics event with the saved language, and wires the button. A button press
 * saves the seen flag, dismisses an optional parent dialog, runs an optional callback, closes this
 * dialog and logs a second event. Setting a dismiss listener also saves the seen flag.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import learn.japanese.language.speak.R;

public class AdsPopupDialog extends Dialog {

    Activity activity;
    int width;
    /**
     * Either may be null; the button handler checks each before use.
     */
    ParentDialog.DismissCallback dismissCallback = null;
    ParentDialog parentDialog = null;

    public AdsPopupDialog(Context context, Activity activity, int width, ParentDialog.DismissCallback dismissCallback, ParentDialog parentDialog) {
        super(context);
        this.activity = activity;
        this.width = width;
        if(dismissCallback!=null){
            this.dismissCallback = dismissCallback;
        }
        if(parentDialog!=null){
            this.parentDialog = parentDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The window width matches its parent and the height wraps the content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.popup_after_ads);
        try{

            LinearLayout mainLayoutDialog = findViewById(R.id.mainLayoutDialog);
            // The given width less 120 pixels, so a width of 1080 gives a minimum of 960.
            mainLayoutDialog.setMinimumWidth(width-120);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            String language = "en";
            // The language comes from "languageset" in the package-named preferences and defaults
            // to "en", so the event always carries one.
            language = sharedPreferences.getString("languageset", "en");
            bundle.putString("language", language);
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", bundle);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        Button adsExitButton = findViewById(R.id.buttonAction);
        adsExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences sharedPrefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                    // The flag is written first, so it stays saved even if dismissing the parent
                    // or running the callback throws.
                    sharedPrefs.edit().putBoolean("adsFinishPopupShown", true).apply();
                    if(parentDialog!=null){
                        parentDialog.dismiss();
                    }
                    if(dismissCallback!=null){
                        dismissCallback.onDismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so this dialog closes even when the steps above fail.
                dismiss();
                try {
                    Bundle bundle = new Bundle();
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                    String language = "en";
                    language = sharedPreferences.getString("languageset", "en");
                    bundle.putString("language", language);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // The flag is saved when a listener is set, not when the dialog is dismissed. Setting a
        // listener therefore marks the popup seen even if it is never shown.
        super.setOnDismissListener(listener);
        try {
            SharedPreferences sharedPrefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            sharedPrefs.edit().putBoolean("adsFinishPopupShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
