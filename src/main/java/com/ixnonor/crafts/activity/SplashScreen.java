/*
 * Shows a timed splash screen that prepares app-wide state and then hands off to MainActivity.
 * onCreate applies the premium theme and the saved language before the layout inflates, clears the
 * stored current-course entries, styles the splash views and starts splashThread. That thread
 * waits one second, opens MainActivity (passing on any "link" extra) and starts a two-second timer
 * that finishes the splash. A permission path uses the same thread: showPermissionRationale shows
 * a dialog that requests storage permission with code 224, and onRequestPermissionsResult either
 * shows the rationale again or starts splashThread.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import learn.japanese.language.speak.R;

public class SplashScreen extends Activity {

	/**
	 * Created and started in onCreate; onRequestPermissionsResult also calls start() on this same
	 * instance.
	 */
	Thread splashThread ;
	/**
	 * Incremented only by showPermissionRationale. onRequestPermissionsResult shows the rationale
	 * again only when this is at least 2 and the permission is still missing.
	 */
	int attemptCount = 0;
	/**
	 * An empty string means no deep link. It is filled from the launching intent's "link" extra
	 * and forwarded to MainActivity.
	 */
	String  deepLink = "";
	String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Returns the configuration's first locale, or null if the lookup throws an exception, so
	 * callers must handle null.
	 */
	private Locale getPrimaryLocale(Configuration config) {
		Locale locale = null;
		try {
			locale = config.getLocales().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale;
	}
	/**
	 * Returns false at the first permission that is not granted. It returns true when every
	 * permission is granted, when context or permissions is null, or when a check throws before
	 * any had failed.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			try {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Switches the locale only when the current primary language is English and differs from the
	 * requested one. For example, a device in English with "ja" saved switches to Japanese, while
	 * a device in French stays French. Both the JVM default and the resources configuration are
	 * updated, so later string lookups use the new locale.
	 */
	public void setAppLocale(Context context, Locale locale) {

		try {
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			Locale primaryLocale = getPrimaryLocale(configuration);
			if(primaryLocale != null &&
					!primaryLocale.equals(locale) && primaryLocale.getLanguage().equals(new Locale("en").getLanguage())){
				Locale.setDefault(locale);
				Configuration newConfiguration = new Configuration(configuration);
				newConfiguration.setLocale(locale);
				resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public Typeface loadRobotoTypeface(Context context) {
		// Load the font file from assets folder
		return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
	}
	/**
	 * Counts the attempt, then shows a non-cancelable dialog when the 800 ms timer finishes. The
	 * dialog's OK button requests the permission with code 224, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	void showPermissionRationale(){
		try {
			attemptCount = attemptCount + 1;
			new CountDownTimer(800,1000){

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {

					try {

						new AlertDialog.Builder(SplashScreen.this).setCancelable(false).setMessage(R.string.promt_permissions2).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								try {
									ActivityCompat.requestPermissions(SplashScreen.this,requiredPermissions,224);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).create().show();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The premium theme has to be set before super.onCreate and setContentView so that it
			// styles the inflated views.
			if(getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("premiumapp",false)) {
				setTheme(R.style.Base_Theme_JuneDesignPremium);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.d("afawefaw","id: "+ ("dietListJson_"+getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", "")));
			Log.d("afawefaw","dietListJson_ : "+ getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("dietListJson_"+getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""),""));

			// The diet list key is built from currentCourseId, so it is removed before
			// currentCourseId itself; each launch starts with no course selected. With
			// currentCourseId "7", the key "dietListJson_7" is removed; with no stored id, the key
			// is "dietListJson_".
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("dietListJson_"+getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", "")).apply();

			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseId").apply();
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseName").apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
            String lang =  getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en");
            Locale locale = new Locale(lang);

			// English needs no change. Any other saved code goes to setAppLocale before the layout
			// inflates, so the splash text already uses it.
			if(!lang.equals("en")) {

			setAppLocale(SplashScreen.this, locale);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);


		try {
			// Premium users get a gold background and the title "PREMIUM" in place of the default
			// splash text.
			if(getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("premiumapp",false)){
				TextView title = findViewById(R.id.textView3);
				View mainLayout = findViewById(R.id.main_layout);
				mainLayout.setBackgroundColor(Color.parseColor("#D6B47D"));
				title.setText("PREMIUM");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}



		try {

            // Kept so that a notification or link that opened the app reaches MainActivity.
            if(getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			TextView title = findViewById(R.id.textView3);
			TextView subtitle = findViewById(R.id.textView);

            ImageView headImg = findViewById(R.id.imageView4);
            ImageView subImg = findViewById(R.id.imageView);

			title.setTypeface(loadRobotoTypeface(getApplicationContext()));
			subtitle.setTypeface(loadRobotoTypeface(getApplicationContext()));

			title.setVisibility(View.VISIBLE);
            headImg.setImageResource(R.drawable.ic_launcher1);
            subImg.setVisibility(View.GONE);


		} catch (Exception e) {
			e.printStackTrace();
		}

		// Started by splashThread after MainActivity launches; it finishes the splash two seconds
		// later, so Back does not return to it.
		final CountDownTimer countDownTimer = new CountDownTimer(2000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		splashThread = new Thread() {
			@Override
			public void run() {
				
				try {
					// Holds the splash on screen for one second before the handoff.
					Thread.sleep(1000);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				finally {

					// Runs in finally so MainActivity opens even if the sleep is interrupted, unless
					// the splash was left or recreated meanwhile.
					if (isFinishing() || isDestroyed()) {
						return;
					}
					Intent mainIntent =new Intent(SplashScreen.this,MainActivity.class);

					try {
						// The extra is added only when a link was received, so MainActivity can
						// treat its absence as a normal launch.
						if(!deepLink.isEmpty()) {
							mainIntent.putExtra("link", deepLink);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(mainIntent);

					try {
						countDownTimer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		splashThread.start();

		try {
			// Set on every launch, whether or not a change log was displayed.
			getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().putBoolean("changeLogShown",true).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 @Override
	 protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 224, used by showPermissionRationale, is handled. Granted and denied results
		// take the same steps: show the rationale again if the permission is still missing and at
		// least two attempts were made, otherwise start splashThread.
		switch (requestCode) {
			case 224: {
				try {
					if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if(!hasPermissions(SplashScreen.this, requiredPermissions) && attemptCount >= 2) {
							showPermissionRationale();
						}else {
							splashThread.start();
						}
					}else {
						if(!hasPermissions(SplashScreen.this, requiredPermissions) && attemptCount >= 2) {
							showPermissionRationale();
						}else {
							splashThread.start();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}




}
