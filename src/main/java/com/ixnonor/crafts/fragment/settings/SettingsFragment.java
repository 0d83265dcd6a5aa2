/*
 * Builds the settings screen: onCreateView inflates the layout, reads premium, notification and
 * theme state from a preferences file named after the package, and attaches one click handler to
 * each card. Which cards are visible depends on the running package name or on stored flags, so
 * one layout serves several app builds. Premium is true when any of four stored purchase flags is
 * set; it hides the remove-ads arrow, disables that card and unlocks the theme cycle. Login state
 * comes from FirebaseAuth and is changed by launching NewLoginActivity through an activity-result
 * launcher whose callback relabels the login card. Most steps sit in their own try blocks that
 * print and swallow exceptions, so a failure in one block does not stop the steps in the others.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import learn.japanese.language.speak.R;

/**
 * Settings page whose views and preferences are kept in fields, so the click handlers created in
 * onCreateView can still read and update them after that method returns.
 */
public class SettingsFragment extends Fragment {
    ScrollView scrollView;
    /**
     * Assigned in onCreateView; the login card's handler launches NewLoginActivity through it for
     * both sign-in and sign-out, and its callback updates the login label.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Shows the current theme mode as Auto, Dark or Light; the theme card's handler rewrites it on
     * each step of the cycle.
     */
    TextView darkThemeArrow;
    /**
     * Notification label, set from the stored flag and the runtime permission when the view is
     * created, then flipped by the notification card's handler.
     */
    TextView notificationStatus;
    ImageView removeAdsArrow;
    /**
     * Preferences store shared by all handlers; keys used here include the four purchase flags,
     * notification, themeOfApp, multiplelanguages, languageset and userEmailId.
     */
    SharedPreferences prefs;
    Boolean defaultTrue = true;
    /**
     * Read once when the view is created; the theme handler reads the purchase flags again at
     * click time instead of using this value.
     */
    boolean premium = false;
    boolean pushNotification = true;
    /**
     * Root of the inflated layout; every findViewById here searches under it, and it is what
     * onCreateView returns.
     */
    View mview;
    /**
     * Inflates the layout and configures every card before returning; order matters because
     * darkThemeArrow, notificationStatus and loginLauncher are assigned in the middle try block
     * and are then used by the theme label code and the click handlers below.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mview = inflater.inflate(R.layout.fragment_settings2, container, false);

        // The handlers below open this same file name again, so every read and write here goes to
        // one store.
        prefs= requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Premium if any one of the four flags is true, each defaulting to false when absent; for
        // example, only monthlySubscribed stored as true still gives premium.
        premium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);
        // Notifications count as on unless the flag has been stored as false.
        pushNotification = prefs.getBoolean("notification", true);
        // Captured once to pick the first login label; the login click handler asks FirebaseAuth
        // again, so it sees a sign-in or sign-out made after this point.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        CardView tellFriend = mview.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicy = mview.findViewById(R.id.privacyPolicy);
        CardView termsofuse = mview.findViewById(R.id.TermsOfUse);
        CardView rateApp = mview.findViewById(R.id.RateApp);
        CardView moreApps = mview.findViewById(R.id.moreappsRelative);
        CardView removeAds = mview.findViewById(R.id.RemoveAds);
        CardView notificationCard = mview.findViewById(R.id.autoMay);
        CardView changePrefs = mview.findViewById(R.id.changePrefs);
        CardView darkTheme = mview.findViewById(R.id.darkTheme);
        CardView favCard = mview.findViewById(R.id.favs);
        CardView changeLanguage = mview.findViewById(R.id.changelanguage);
        CardView newCategory = mview.findViewById(R.id.newCategory);
        CardView login = mview.findViewById(R.id.cardLogin);
        CardView needHelp = mview.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = mview.findViewById(R.id.RemoveAdsarrow);
        scrollView = mview.findViewById(R.id.scrollView);

        try {
            // For one specific package name the more-apps and share cards are hidden; every other
            // package keeps them as the layout sets them.
            if(getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                moreApps.setVisibility(View.GONE);
                tellFriend.setVisibility(View.GONE);
            }
        }catch (Exception E){
            E.printStackTrace();
        }

        try {
            // The login card shows only for the listed package names; every other package hides
            // it.
            if(getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("beauty.skin.care.app")){
                login.setVisibility(View.VISIBLE);
            }else{
                login.setVisibility(View.GONE);
            }
        }catch (Exception E){
            E.printStackTrace();
        }

        try{
                // The help card is always hidden, and its click listener does nothing.
                needHelp.setVisibility(View.GONE);
                needHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        }catch (Exception E) {
            E.printStackTrace();
        }

        // Any package name that contains "kids" hides the request-category card; all others show
        // it.
        if(getActivity().getPackageName().contains("kids"))
            newCategory.setVisibility(View.GONE);
        else
            newCategory.setVisibility(View.VISIBLE);
        try{
            // The label reads "Version " followed by the manifest versionName; if the package
            // lookup throws NameNotFoundException, the label keeps its layout text and the error
            // is only logged.
            String version = "Version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView versionText = mview.findViewById(R.id.version);
            versionText.setText(version);
            versionText.setTypeface(getRobotoTypeface(getContext()));
            Log.d("versionnum", "no: "+version);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: "+e.getMessage());
            e.printStackTrace();
        }
        try{
            // Each label below is given the same asset font; every getRobotoTypeface call loads
            // the font file again.
            TextView privacyPolicyTxt = mview.findViewById(R.id.privacyPolicyText1);

            privacyPolicyTxt.setTypeface(getRobotoTypeface(getContext()));

            TextView changelanguageTxt = mview.findViewById(R.id.changelanguageText);

            changelanguageTxt.setTypeface(getRobotoTypeface(getContext()));

            TextView termsOfUseTxt = mview.findViewById(R.id.TermsOfUseText1);

            termsOfUseTxt.setTypeface(getRobotoTypeface(getContext()));

            TextView text1Txt = mview.findViewById(R.id.text1);

            text1Txt.setTypeface(getRobotoTypeface(getContext()));

            TextView newCategoryTxt = mview.findViewById(R.id.newCategoryText);
            newCategoryTxt.setTypeface(getRobotoTypeface(getContext()));

            TextView loginTxt = mview.findViewById(R.id.cardLoginText);
            loginTxt.setTypeface(getRobotoTypeface(getContext()));

            darkThemeArrow = mview.findViewById(R.id.darkThemearrow);
            darkThemeArrow.setTypeface(getRobotoTypeface(getContext()));

            TextView text4Txt = mview.findViewById(R.id.text4);

            text4Txt.setTypeface(getRobotoTypeface(getContext()));

            TextView removeAdsTxt = mview.findViewById(R.id.RemoveAdsText);
            removeAdsTxt.setTypeface(getRobotoTypeface(getContext()));
            // Premium users see the premium-user text in place of the remove-ads text; the card
            // itself is disabled further down.
            if (premium) {
                removeAdsTxt.setText(getString(R.string.premium_user));
            }
            notificationStatus = mview.findViewById(R.id.autoMayarrow);
            notificationStatus.setTypeface(getRobotoTypeface(getContext()));
            // The stored flag sets the first text; on newer Android versions the permission check
            // below can override it.
            if(pushNotification) {
                notificationStatus.setText(getString(R.string.notify_on));
            }else{
                notificationStatus.setText(getString(R.string.notify_off));
            }

            try {
                // On Android 13 (API 33) and later, without the POST_NOTIFICATIONS runtime
                // permission the label shows the plain off string and notification is stored as
                // false, so the stored flag agrees with the missing permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                        notificationStatus.setText(getContext().getResources().getString(R.string.off));
                        prefs.edit().putBoolean("notification", false).apply();
                    }
                }
            }catch (Resources.NotFoundException e){
                    e.printStackTrace();
            }

            TextView autoMayTxt = mview.findViewById(R.id.autoMayText);
            autoMayTxt.setTypeface(getRobotoTypeface(getContext()));

            TextView favsTxt = mview.findViewById(R.id.favsText);
            favsTxt.setTypeface(getRobotoTypeface(getContext()));

            TextView changePrefsTxt = mview.findViewById(R.id.changePrefsText);
            changePrefsTxt.setTypeface(getRobotoTypeface(getContext()));
            // Only RESULT_OK results are read: a status extra of signInSuccess switches the label
            // to log out, signOutSuccess switches it to login/signup, and a missing or other
            // status, or any other result code, leaves the label unchanged.
            loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result->{
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Intent intent = result.getData();
                            String status = null;
                            if (null != intent) {
                                status = intent.getStringExtra("status");
                            }
                            Log.e("sajfkhldf", "status: " + status);
                            if ("signInSuccess".equals(status)) {
                                loginTxt.setText(R.string.log_out);
                            } else {
                                if ("signOutSuccess".equals(status)) {
                                    loginTxt.setText(R.string.login_signup);
                                } else {
                                    return;
                                }
                            }


                        }
                    });
            // The first label comes from the user captured above; with no signed-in user the
            // stored userEmailId is reset to an empty string.
            if (user != null) {
                loginTxt.setText(getString(R.string.log_out));
            } else {
                loginTxt.setText(getString(R.string.login_signup));
                prefs.edit().putString("userEmailId", "").apply();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
            // With no signed-in user, NewLoginActivity is launched at once with dataAction signIn;
            // with one signed in, a confirmation dialog appears first, and only its Yes button
            // launches it with dataAction signOut, while No just closes the dialog. Both launches
            // pass fromWhichPage=fromSettings, and the result arrives in loginLauncher's callback.
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser == null) {

                        Intent loginintent = new Intent(getContext(), NewLoginActivity.class);
                        loginintent.putExtra("dataAction", "signIn");
                        loginintent.putExtra("fromWhichPage", "fromSettings");
                        loginLauncher.launch(loginintent);
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                        builder.setTitle(getString(R.string.confirm_logout));

                        builder.setMessage(getString(R.string.are_you_sure_you_want_to_logout));

                        builder.setPositiveButton(requireContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent loginintent = new Intent(getContext(), NewLoginActivity.class);
                                loginintent.putExtra("dataAction", "signOut");
                                loginintent.putExtra("fromWhichPage", "fromSettings");
                                loginLauncher.launch(loginintent);
                            }
                        });
                        builder.setNegativeButton(requireContext().getResources().getString(R.string.no), null);

                        builder.show();
                    }

                }
            });


        // For premium users the arrow is hidden and the card disabled, so its click handler no
        // longer runs.
        if(premium){
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        try {
            // themeOfApp holds the AppCompatDelegate night-mode value itself: -1 follow system
            // (Auto), 1 no (Light), 2 yes (Dark), and -1 when absent. Any other stored value
            // leaves the text from the layout.
            if (prefs.getInt("themeOfApp", -1) == -1) {

                darkThemeArrow.setText("Auto");

            } else if (prefs.getInt("themeOfApp", -1) == 2) {

                darkThemeArrow.setText("Dark");

            }else if (prefs.getInt("themeOfApp", -1) == 1) {

                darkThemeArrow.setText("Light");

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The purchase flags are read again at click time, so a purchase stored
                        // after the view was created unlocks the cycle without rebuilding the
                        // screen.
                        if(prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            // cycles the theme Auto -> Dark -> Light -> Auto
                            if (prefs.getInt("themeOfApp", -1) == -1) {
                                // Each click moves one step and applies the mode at once; from
                                // Auto it stores 2, equal to MODE_NIGHT_YES, which is also what
                                // the label code above reads the next time the view is built.
                                prefs.edit().putInt("themeOfApp", 2).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                darkThemeArrow.setText("Dark");

                            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                                prefs.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                darkThemeArrow.setText("Light");

                            }else if (prefs.getInt("themeOfApp", -1) == 1) {
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                darkThemeArrow.setText("Auto");

                            }

                        }else{
                                // Non-premium users get a dialog whose only button opens the
                                // onboarding screen with the fromCardView extra, the same entry
                                // the remove-ads card uses.
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.discovered_premium));

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            try {
                                                Intent newIntent = new Intent(getContext(), OnBoardingMainActivity.class);
                                                newIntent.putExtra("fromCardView", "fromCardView");
                                                getContext().startActivity(newIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        });

                                alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            Log.d("settingstheme", "error: "+e.getMessage());
            e.printStackTrace();
        }


        // Resets premiumFromSettings to false, then opens the onboarding screen with the
        // fromCardView extra. The analytics event that follows carries the stored languageset
        // value, or "en" when unset; it has its own try, so a logging failure does not undo the
        // screen already started.
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent newIntent = new Intent(getContext(), OnBoardingMainActivity.class);
                    newIntent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(newIntent);
                    Log.d("clickedcard", "ads");
                    try {
                        Bundle bundle = new Bundle();
                        // Opens the same preferences file again under a local name that hides the
                        // field inside this block.
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens SignupActivity, then logs settingsRequestCategory with the same
                    // language value as the other analytics events.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the stored flag is false, the click turns notifications on; the flag
                // defaults to true when absent.
                if(!prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();

                    // On Android 13 and later, turning on without the POST_NOTIFICATIONS
                    // permission only resets NotifyPermissionAsked to false; this handler makes no
                    // permission request itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Log.d("notificatonis", "f "+prefs.getBoolean("notification", true));
                }else{
                    // The flag reads true in this branch, so the click stores false and shows the
                    // off text.
                    if(prefs.getBoolean("notification", true)){
                        notificationStatus.setText(getString(R.string.notify_off));
                        prefs.edit().putBoolean("notification", false).apply();
                        Log.d("notificatonis", "t "+prefs.getBoolean("notification", true));
                    }
                }
                Log.d("clickedcard", "notification");
            }
        });

        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            // The multiplelanguages check below always sets this card's visibility afterwards.
            changeLanguage.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("premiumidVals", "5 multiplelanguages: "+prefs.getBoolean("multiplelanguages", false));

        // The language card shows only when multiplelanguages is stored as true; it is hidden when
        // the key is absent.
        if(prefs.getBoolean("multiplelanguages", false)){
            changeLanguage.setVisibility(View.VISIBLE);
        }else{
            changeLanguage.setVisibility(View.GONE);
        }

        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens LanguageActivity and logs settingslanguageChoser with the stored
                    // language, "en" by default.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // PrivacyAndTerms is opened with a privacy extra here and a termsofuse extra
                    // in the next handler; the extra key is what tells the two cases apart.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard", "pirvacy policy");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        termsofuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        favCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Opens FavoriteActivity; a failure to start it is only printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    try {
                        e.printStackTrace();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        });

        tellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d("clickedcard", "tell friends");

                    // Shares a plain-text Play Store link built from this app's package name
                    // through the system chooser.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(sharingIntent, "Enjoy this awesome app"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d("clickedcard", "rate app");
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // The market URI is tried first, with flags that keep the store screen out of
                    // history and open it as a separate document task. If no app handles market
                    // URIs, the ActivityNotFoundException leads to the web URL for the same
                    // package; the toast shows in both cases.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens a fixed developer page URL; if nothing can handle it, the exception is
                    // printed and the log line still runs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });


        try {

            // Each card gets the same ripple drawable as its foreground for touch feedback; the
            // notification card has its own inner try, so a missing resource there is caught
            // separately.
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            termsofuse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriend.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            try {
                notificationCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }

        }catch (Exception E){
            E.printStackTrace();
        }

        // The view is returned even when some of the try blocks above failed.
        return mview;
    }
    /**
     * Loads Roboto-Regular.ttf from the given context's assets and builds a new Typeface on every
     * call; Typeface.createFromAsset throws if the asset cannot be found.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }


}
