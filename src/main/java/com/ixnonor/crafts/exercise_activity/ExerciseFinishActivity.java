/*
 * Shows the end-of-workout screen for a pack. It records the finish in SharedPreferences, shows
 * the time and calorie totals, ticks off days of the week, plays confetti and sounds, and offers
 * to share a screenshot. onCreate reads the pack name from the intent and rewrites the JSON array
 * stored under finishedData. It then reads that array back to find the highest finished day for
 * this pack, so the tick marks depend on the save that comes just before. The share button calls
 * shareImage directly, or requests a permission whose result callback calls it. The Handler and
 * the two MediaPlayer fields are shared: onCreate starts the sound, and onStop and onDestroy stop
 * and release it.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import learn.japanese.language.speak.R;
import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a pack_name string extra in the starting intent; apart from the views, its state lives
 * in the fields below and in the preferences file named after the package.
 */
public class ExerciseFinishActivity extends AppCompatActivity {
    TextToSpeech tts;
    SharedPreferences prefs;
    KonfettiView konfettiView;
    /**
     * Parallel to locales: the position of the device language here picks the TTS locale at the
     * same position, e.g. "it" at index 3 gives Locale.ITALIAN, so both arrays must keep the same
     * length and order.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = new Locale[]{Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    CardView shareCard;
    CardView doneCard;
    /**
     * The view captured into the shared image; assigned in onCreate.
     */
    RelativeLayout finishLayout;
    /**
     * Holds the day-end clip chosen in onCreate and stays null until then, which is why onStop and
     * onDestroy check it before use.
     */
    MediaPlayer mediaPlayer = null;
    MediaPlayer applausePlayer = null;
    /**
     * Created during construction on the main thread, so its no-argument constructor binds it to
     * the main looper and posted work runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Replaced in onCreate by the pack_name extra, which may be null; it is the name under which
     * finishes are stored and matched.
     */
    String packName = "";

    /**
     * Draws the view into a new ARGB bitmap of its current size: the background drawable first, or
     * plain white when there is none, then the view itself. The view must already be laid out,
     * since a zero width or height makes Bitmap.createBitmap throw IllegalArgumentException, which
     * shareImage's outer catch absorbs.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Hides the two buttons, snapshots finishLayout, writes the picture to the external cache and
     * sends it with a text through a chooser, then shows the buttons again. Each stage catches its
     * own failures, so the final block that restores the buttons is still reached when capture,
     * writing or sharing fails.
     */
    public void shareImage() {

        try {
            // Hidden before the capture so the Done and Share buttons stay out of the picture;
            // INVISIBLE keeps their space, so the layout does not shift in between.
            doneCard.setVisibility(View.INVISIBLE);
            shareCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            Bitmap bitmap = captureView(finishLayout);

            File fileDirectory = new File(this.getExternalCacheDir(), "my_images/");
            // Make sure the path directory exists.
            fileDirectory.mkdirs();

            // The name is fixed, so each share overwrites the previous file instead of adding new
            // ones to the cache.
            File imageFile = new File(fileDirectory, "Image_" + 123 + ".png");

            FileOutputStream out = new FileOutputStream(imageFile);

            try {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }

                // Flushing and closing before the intent is built means the file is complete by
                // the time another app opens it.
                out.flush();
                out.close();

                // Passing false for ownerOnly opens read access at file level; the receiving app
                // gets the image through the content URI and the grant flag below.
                imageFile.setReadable(true, false);
                Log.d("shareimage", "bitmap set");

            } catch (Exception e) {
                Log.d("shareimage", "bitmap error " + e.getMessage());
                e.printStackTrace();
            }
            try {
                // The message is take_a_look_at, a space, app_name, a space, link_start, and then
                // the package name appended with no separator.
                String templateString = getResources().getString(R.string.take_a_look_at);
                templateString += " " + getResources().getString(R.string.app_name);
                templateString += " " + getResources().getString(R.string.link_start);
                templateString += getPackageName();

                // Initiating our Content URI
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", imageFile);

                // Using standard android intent to share the data
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // getUriForFile above throws IllegalArgumentException when no FileProvider with
                // that authority covers the file; that reaches the outer catch, not the
                // NotFoundException one, and nothing is shared.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, templateString);
                // Lets the chosen app read the content URI even though it has no access to this
                // app's cache.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                // createChooser shows the app picker every time, even if the user has set a
                // default app for ACTION_SEND.
                startActivity(Intent.createChooser(shareIntent, "Share via"));


            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            // Runs as soon as the chooser has been launched, not when sharing ends, because
            // startActivity returns at once.
            doneCard.setVisibility(View.VISIBLE);
            shareCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Builds the screen in a fixed order: window styling, layout, saving this finish, totals,
     * listeners, TTS, weekly ticks, then confetti and sound. The weekly ticks must come after the
     * save, because they read the array that the save has just written.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Clearing translucent status and asking the window to draw system bar backgrounds
            // lets setStatusBarColor take effect; the light flag switches status bar icons to dark
            // so they show on a light colour.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_exercise_finish);

        // The file is named after the package; finishedData, dateClicked, metValueSum and
        // totalWorkoutTime are read from it, and of these only finishedData is written here.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        packName = getIntent().getStringExtra("pack_name");
        TextView title = findViewById(R.id.textViewPack);
        if (packName != null) {
            title.setText(packName);
        }
        try {
            // finishedData holds a JSON array of objects with finishCatName and finishDay; an
            // empty string means no finishes yet, and a fresh array is started.
            String dataFin = prefs.getString("finishedData", "");

            JSONObject finishEntry = new JSONObject();
            JSONArray globalArr;
            if (!dataFin.equals("")) {
                globalArr = new JSONArray(dataFin);
            } else {
                globalArr = new JSONArray();
            }

            for (int i = 0; i < globalArr.length(); i++) {

                if (globalArr.getJSONObject(i).has("finishCatName")) {


                    // Matches by equality, and only the first matching entry is looked at. If
                    // packName is null, equals throws and the whole update is skipped by the catch
                    // below, so nothing is saved.
                    if (packName.equals(globalArr.getJSONObject(i).getString("finishCatName"))) {

                        // The matching entry is dropped only when its day is earlier than
                        // dateClicked, which is taken as 555 if unset. Example: stored day 3 with
                        // dateClicked 4 is removed; stored day 4 with dateClicked 4 is kept, and
                        // the append below then adds a second entry for the same pack.
                        if (globalArr.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 555)) {

                            globalArr.remove(i);
                        }
                        // Stopping here also avoids reading on from an index whose elements remove
                        // has just shifted down.
                        break;
                    }
                }
            }

            // The new entry is appended whether or not an old one was removed; if dateClicked is
            // unset, it records day 0, not the 555 used in the comparison above.
            finishEntry.put("finishCatName", packName);
            finishEntry.put("finishDay", prefs.getInt("dateClicked", 0));
            globalArr.put(globalArr.length(), finishEntry);
            // apply writes to disk in the background but updates the in-memory values at once, so
            // the later read of finishedData in onCreate already sees this array.
            prefs.edit().putString("finishedData", globalArr.toString()).apply();

        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());

            e.printStackTrace();
        }

        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0f)
                + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));

        TextView caloriesText = findViewById(R.id.caloriesBurned);
        TextView minTotal = findViewById(R.id.minTotal);
        TextView txtTotalMin = findViewById(R.id.totalWorkoutTime);
        finishLayout = findViewById(R.id.finishLayout);
        doneCard = findViewById(R.id.doneCardView);
        shareCard = findViewById(R.id.shareCardView);
        LinearLayout totalCalorieLayout = findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = findViewById(R.id.totalTimeLayout);

        // The calorie and time rows show only when the default language is English; their values
        // are filled in below either way.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        // Returns to MainActivity with fromNotification set; CLEAR_TOP with SINGLE_TOP reuses an
        // existing MainActivity in the task and finishes the activities above it, this one
        // included.
        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without the permission this click only sends the request with code 12, and
                // shareImage is called from onRequestPermissionsResult.
                if ((ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                    // Request code 12 must match the check in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);

                } else {
                    shareImage();
                }
            }
        });

        try {

            // The total is stored in seconds. Under 60 the raw seconds are shown with a Sec label;
            // otherwise whole minutes are shown with a Min label and the remainder is dropped,
            // e.g. 150 s shows 2 Min.
            long totalToSeconds = prefs.getLong("totalWorkoutTime", 0);

            if (totalToSeconds < 60) {
                txtTotalMin.setText(prefs.getLong("totalWorkoutTime", 0) + "");
                minTotal.setText("Sec " + getResources().getString(R.string.total));
            } else {

                long min = totalToSeconds / 60;
                long sec = totalToSeconds % 60;
                txtTotalMin.setText(min + "");
                minTotal.setText("Min " + getResources().getString(R.string.total));
            }
            // metValueSum is shown as the calorie figure, rounded to the nearest whole number,
            // e.g. 41.6 shows 42.
            caloriesText.setText(Math.round(prefs.getFloat("metValueSum", 0f)) + "");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = findViewById(R.id.viewKonfetti);
        // onInit reads the tts field, so the field must already hold this instance by the time the
        // engine reports back.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {


                // The device language picks a locale through the parallel arrays, and any language
                // not listed falls back to Locale.UK; the language is set before the status is
                // checked.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    tts.setLanguage(Locale.UK);
                }


                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);

                if (status == TextToSpeech.SUCCESS) {

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {

                        }

                        @Override
                        public void onError(String s) {

                        }
                    });

                }

            }
        });


        try {

        // Each of the seven days has a text label and a tick image; marking a day done hides the
        // label and shows the tick.
        TextView txtDayOne = findViewById(R.id.dayOneText);
        TextView txtDayTwo = findViewById(R.id.dayTwoText);
        TextView txtDayThree = findViewById(R.id.dayThreeText);
        TextView txtDayFour = findViewById(R.id.dayFourText);
        TextView txtDayFive = findViewById(R.id.dayFiveText);
        TextView txtDaySix = findViewById(R.id.daySixText);
        TextView txtDaySeven = findViewById(R.id.daySevenText);

        ImageView imgDayOne = findViewById(R.id.dayOneTick);
        ImageView imgDayTwo = findViewById(R.id.dayTwoTick);
        ImageView imgDayThree = findViewById(R.id.dayThreeTick);
        ImageView imgDayFour = findViewById(R.id.dayFourTick);
        ImageView imgDayFive = findViewById(R.id.dayFiveTick);
        ImageView imgDaySix = findViewById(R.id.daySixTick);
        ImageView imgDaySeven = findViewById(R.id.daySevenTick);


            String dataFin = prefs.getString("finishedData", "");

            if (!dataFin.equals("")) {

                JSONArray globalArr = new JSONArray(dataFin);

                int finDay = 1;

                for (int i = 0; i < globalArr.length(); i++) {

                    // finDay ends as the highest finishDay stored for this pack, or stays 1 when
                    // none is 1 or more, because the test finishDay + 1 > finDay means finishDay
                    // >= finDay. E.g. entries 3 and 5 give 5, and an entry of 0 leaves 1. An entry
                    // without finishCatName makes getString throw JSONException, which skips the
                    // ticks and the week title.
                    if (globalArr.getJSONObject(i).getString("finishCatName").equals(packName)
                            && globalArr.getJSONObject(i).getInt("finishDay") + 1 > finDay) {

                        finDay = globalArr.getJSONObject(i).getInt("finishDay");

                    }
                }


                // Tick off the finished days of the current week
                switch (finDay % 7) {

                    // A multiple of 7 completes a week, so all seven days are ticked; e.g. finDay
                    // 7 or 14 lands here.
                    case 0: {
                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        txtDayTwo.setVisibility(View.GONE);
                        imgDayTwo.setVisibility(View.VISIBLE);
                        txtDayThree.setVisibility(View.GONE);
                        imgDayThree.setVisibility(View.VISIBLE);
                        txtDayFour.setVisibility(View.GONE);
                        imgDayFour.setVisibility(View.VISIBLE);
                        txtDayFive.setVisibility(View.GONE);
                        imgDayFive.setVisibility(View.VISIBLE);
                        txtDaySix.setVisibility(View.GONE);
                        imgDaySix.setVisibility(View.VISIBLE);
                        txtDaySeven.setVisibility(View.GONE);
                        imgDaySeven.setVisibility(View.VISIBLE);
                        break;
                    }

                    // Remainders 1 to 6 tick that many days, starting from day one; e.g. finDay 9
                    // gives 2 and ticks days one and two.
                    case 1: {

                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        break;
                    }

                    case 2: {
                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        txtDayTwo.setVisibility(View.GONE);
                        imgDayTwo.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        txtDayTwo.setVisibility(View.GONE);
                        imgDayTwo.setVisibility(View.VISIBLE);
                        txtDayThree.setVisibility(View.GONE);
                        imgDayThree.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        txtDayTwo.setVisibility(View.GONE);
                        imgDayTwo.setVisibility(View.VISIBLE);
                        txtDayThree.setVisibility(View.GONE);
                        imgDayThree.setVisibility(View.VISIBLE);
                        txtDayFour.setVisibility(View.GONE);
                        imgDayFour.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5: {
                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        txtDayTwo.setVisibility(View.GONE);
                        imgDayTwo.setVisibility(View.VISIBLE);
                        txtDayThree.setVisibility(View.GONE);
                        imgDayThree.setVisibility(View.VISIBLE);
                        txtDayFour.setVisibility(View.GONE);
                        imgDayFour.setVisibility(View.VISIBLE);
                        txtDayFive.setVisibility(View.GONE);
                        imgDayFive.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 6: {
                        txtDayOne.setVisibility(View.GONE);
                        imgDayOne.setVisibility(View.VISIBLE);
                        txtDayTwo.setVisibility(View.GONE);
                        imgDayTwo.setVisibility(View.VISIBLE);
                        txtDayThree.setVisibility(View.GONE);
                        imgDayThree.setVisibility(View.VISIBLE);
                        txtDayFour.setVisibility(View.GONE);
                        imgDayFour.setVisibility(View.VISIBLE);
                        txtDayFive.setVisibility(View.GONE);
                        imgDayFive.setVisibility(View.VISIBLE);
                        txtDaySix.setVisibility(View.GONE);
                        imgDaySix.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                if (packName != null) {

                    // Days 1 to 7 are week 1 and days 8 to 14 are week 2: finDay 7 gives 6/7 + 1 =
                    // 1, matching the full week ticked above, and finDay 9 gives 8/7 + 1 = 2.
                    int weekNum = (finDay - 1)/7 + 1;
                    title.setText(packName + " week " + weekNum);
                }
            }

        }  catch (JSONException e) {
            e.printStackTrace();
        }


        final List<Integer> colors = Arrays.asList(
                ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two),
                ContextCompat.getColor(this, R.color.pop_up_color_three)
        );

        // Emits 50 particles a second for 5 seconds, 250 in all, and each lives 2000 ms;
        // position(0, 0, 1, 0) spreads the source across the full width of the top edge, in
        // relative coordinates.
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS).perSecond(50);
        Party party = new PartyFactory(emitterConfig)
                .colors(colors)
                .angle(270)
                .spread(90)
                .setSpeedBetween(1f, 5f)
                .timeToLive(2000L)
                .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                .sizes(new Size(12, 5f, 0.2f))
                .position(0.0, 0.0, 1.0, 0.0)
                .build();

        konfettiView.start(party);

        // The applause starts at once, while the day-end clip chosen below waits on the handler.
        applausePlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.applause);
        applausePlayer.start();


        // nextInt(3) gives 0, 1 or 2; 2 and 1 pick clips three and two, and 0 falls through to the
        // default, clip one.
        int randomSound = new Random().nextInt(3);

        int dayEndClip;
        switch (randomSound) {
            case 2: {
                dayEndClip = R.raw.day_end3;
                break;
            }
            case 1: {
                dayEndClip = R.raw.day_end2;
                break;
            }
            default: {
                dayEndClip = R.raw.day_end1;
            }
        }

        // The field refers only to the day-end clip. onStop and onDestroy stop that player, and
        // onDestroy releases it and the applause player above.
        mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, dayEndClip);


        // The day-end clip starts 6300 ms after onCreate, while the applause starts at once. This
        // callback is removed only in onDestroy, so it still runs after onStop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start(); // no need to call prepare(); create() does that for you
            }
        }, 6300);
    }


    /**
     * Passing a null token removes every pending callback and message on this handler, so the
     * delayed start cannot run after the players below are released.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        try {
            // Let go first, so a stop() that throws below leaves nothing else held.
            if (tts != null) {
                tts.shutdown();
            }
            if (applausePlayer != null) {
                applausePlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The framework calls this with the answer to the request made in the share click listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The image goes to the app's own cache, which needs no permission, so it is shared
        // whatever the answer.
        if (requestCode == 12) {
            shareImage();
        }
    }

    /**
     * Only the day-end player is stopped when the screen leaves view; the applause player is not
     * touched here and is freed only in onDestroy.
     */
    @Override
    protected void onStop() {
        try {
            if (mediaPlayer != null)
                mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}
