/*
 * Runs a timed workout screen: it takes a JSON list of exercises from its Intent, shows one
 * exercise at a time with a countdown, spoken and recorded prompts and a segmented progress bar,
 * and moves on until the last exercise hands over to ExerciseFinishActivity. Progress lives in
 * SharedPreferences rather than in fields: currentExercisePosition is the exercise index and
 * currentDuration is its seconds left, which lets a relaunch resume. Control flows from onCreate
 * or the play button into showCurrentExercise, whose delayTimer lead-in calls startExerciseTimer.
 * That countdown's onFinish, like NextExercise, adds elapsed time and a metValues-weighted sum to
 * storage, advances the index and calls showCurrentExercise again. The isPlaying and exerciseExit
 * keys gate the automatic start, and ForegroundService is stopped and restarted around each
 * countdown.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import learn.japanese.language.speak.R;
import model.Exercise;

/**
 * Implements StoriesListener only to attach to the segmented bar. The bar has one segment per
 * exercise, and each segment's length is set from the seconds left, but exerciseTimer decides when
 * to advance, not the bar's callbacks.
 */
public class ExerciseActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener{

    // creating the variables
    SharedPreferences prefs;
    /**
     * Created in onCreate, and its language is chosen inside the init callback from languageCodes
     * and locales. It speaks the halfway phrase in startExerciseTimer, is stopped on pause and is
     * shut down in onDestroy.
     */
    TextToSpeech textToSpeech;
    /**
     * Parsed from the exercises extra in onCreate. Every index used on it comes from the stored
     * currentExercisePosition, which must stay below its size.
     */
    private List<Exercise> exercises = null;
    private int loop = 0;
    /**
     * Pack image URL from the imageUrl extra. Glide loads it into packImage, and Picasso loads it
     * again in shareImage for sharing.
     */
    private String imageUrl = "";
    TextView exerciseNameText, timeLeftText, timeLeftMinText;

    TextView  packText;
    ImageView packImage, playPauseImage;
    LinearLayout exerciseListLayout;
    LinearLayout nextExerciseLayout;
    /**
     * Counts down the current exercise's seconds left. Each startExerciseTimer call builds a new
     * one, and pause, skip and destroy cancel it.
     */
    public CountDownTimer exerciseTimer;
    /**
     * Lead-in before each countdown. Its onFinish re-enables the list and next buttons and starts
     * exerciseTimer, so cancelling it keeps the exercise from starting.
     */
    public CountDownTimer delayTimer;
    /**
     * One of six intro clips for a fresh workout; onStop stops it.
     */
    MediaPlayer startSound;
    /**
     * Created anew for each countdown after the previous one is released, and played when 60
     * seconds remain.
     */
    MediaPlayer oneMinuteLeftSound;
    /**
     * Copy of the stored currentExercisePosition. It is read back from storage before each
     * advance, so the stored key is what the rest of the code indexes by.
     */
    int currentPosition = 0;
    StoriesProgressView storiesProgressView;
    CircularSeekBar circularSeekBar;
    RelativeLayout playPauseLayout;

    /**
     * Paired by index with locales: the device language's position here picks the speech locale,
     * so "de" at index 1 gives Locale.GERMAN and "ru" at index 8 gives Locale.UK. A language not
     * listed falls back to Locale.UK, so both arrays must keep the same length and order.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {
            Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN,
            Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    TextView nextText;
    TextView nextExerciseText;
    /**
     * Full length in seconds of the current exercise. The stored currentDuration key is different:
     * it holds the seconds still left. The halfway and one-minute prompts and the dial maximum use
     * this full length.
     */
    int currentDuration;
    /**
     * Whether this screen last started ForegroundService. startWorkoutService sets it and
     * stopWorkoutService clears it, and the many "if serviceRunning then stop" guards read it.
     */
    boolean serviceRunning;
    /**
     * Seconds left in the whole workout, from the totalDuration extra. Each advance subtracts the
     * finished exercise's full length, and timeLeftText shows the result in whole minutes, so 1800
     * shows 30.
     */
    Long totalDuration;
    String packName;

    TextView exerciseTimeText;
    /**
     * Plays the spoken exercise name from assets. Each playWorkoutAudio call replaces it, and
     * onDestroy releases it.
     */
    MediaPlayer voicePlayer;
    /** Held here because Picasso keeps only a weak reference to the target of a share. */
    Target shareTarget;
    /**
     * Paired by position with metValues, 75 entries each. A title is matched exactly and
     * case-sensitively with indexOf, which takes the first match. So a repeated title such as
     * "Fast Walking" reads 9.5 from position 35, while "Fast walking" is a separate entry at
     * position 5.
     */
    String[] exerciseNames = { "Warm-up", "Walking with deep breathing", "Moderate walking", "Cool-down", "Moderate walking", "Fast walking", "Brisk walking", "Warm-up", "Walk at an easy pace", "Quick strolls", "Walk and breath deep", "Jogging", "Walking", "Quick stroll", "Walking lunges", "Break", "Cool-down", "Easy warm-ups", "Moderate warm-ups", "Easy walking", "Speed walking", "Full body stretching", "Easy warm-up", "Moderate warm-up", "Incline walking", "Incline walk - level up", "Incline walk - level down", "Brisk walk", "Slow to easy pace", "Cool down", "Brisk Walking", "High intensity walking", "Easy strolls", "Plank", "Push-up", "Fast Walking", "Walking with deep breath", "Uphill walking", "Downhill walking", "Steady walking", "Forward lunges", "Incline walk", "Walk at comfortable pace", "Push-ups", "Endurance walking", "Recovery walk", "Slow paced walking", "Walking and breath deep", "Quick walking", "High intensity walk and breath deep", "Steady walk", "Quick walk", "Quick walk and breath deep", "Full body strectching", "Fast Walking", "Moderate Walking", "Warm- up", "Easy stroll", "Walking Lunges", "Cool- down", "Planks", "Stroll", "Easy paced walking", "Squats", "Warm up", "Moderate walk", "Air squats", "Knee push ups", "Speed walk", "March in place", "Jog in place", "Jumping jacks", "High knees", "Butt kicks", "Mountain climber" };
    /**
     * Weight per exercise for the metValueSum total. A title missing from exerciseNames uses
     * defaultMet instead.
     */
    float[] metValues = { 2.3f, 3.5f, 3.5f, 1f, 3.5f, 9.5f, 4.3f, 2.3f, 2.8f, 2f, 3.5f, 7f, 2.9f, 2f, 3.8f, 1f, 1f, 2.3f, 3.8f, 3f, 8.3f, 4f, 2.3f, 3.8f, 5.3f, 5.3f, 3.3f, 4.3f, 2.5f, 1f, 4.3f, 4f, 2f, 3f, 8f, 9.5f, 3.5f, 5.3f, 3.3f, 3f, 3.8f, 5.3f, 2f, 8f, 8f, 6f, 2f, 3.5f, 7f, 8.3f, 3f, 7f, 7f, 4f, 7f, 3.5f, 2.3f, 2f, 3.8f, 1f, 3f, 2f, 2.5f, 5f, 2.3f, 3.5f, 8f, 6f, 6.5f, 4.5f, 8f, 8f, 6.5f, 3.8f, 8f };

    /**
     * Serves both as the weight for unlisted titles and as the starting value of metValueSum when
     * nothing is stored yet.
     */
    float defaultMet = 4.3f;
    /**
     * Multiplier in the sum. onCreate replaces it with 1662 when the stored gender is "man";
     * otherwise it stays 1493. Each credit adds metFactor * met / 24 * elapsedSeconds / 3600, so
     * 1493 * 3.5 / 24 * 600 / 3600 adds about 36.29.
     */
    float metFactor = 1493f;

    /**
     * Negative button of the exit dialog: closes the dialog and leaves the workout running.
     */
    private static void dismissDialog(DialogInterface dialog,int which) {
        dialog.dismiss();
    }
    /**
     * Positive button of the exit dialog. When isPlaying is set, it cancels the lead-in and stops
     * the foreground service. Any exception on the way also stops the service, so a failure here
     * still ends it. onDestroy later cancels exerciseTimer and releases the players.
     */
    private void confirmExit(DialogInterface dialog,int which) {
        dialog.dismiss();
        try {
            if (prefs.getBoolean("isPlaying", false)) {
                dialog.dismiss();
                try {
                    if (delayTimer != null) {
                        delayTimer.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (serviceRunning) {
                        stopWorkoutService();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch(NullPointerException nullPointerException){
            stopWorkoutService();
        }
        catch (Exception ex) {
            stopWorkoutService();
            ex.printStackTrace();
        }
        // Calls the superclass directly because this class's own onBackPressed would only show the
        // dialog again.
        ExerciseActivity.super.onBackPressed();
    }

    /**
     * Plays the recorded name of an exercise from assets/nextworkout. Every non-letter is removed
     * first, so the lowercased "walking lunges" becomes nextworkout/walkinglunges.wav and
     * "warm-up" becomes warmup.wav. The title "break" instead picks one of twelve clips,
     * break1.wav to break12.wav. A missing asset or player error is only logged, and the workout
     * goes on without the voice.
     */
    public void playWorkoutAudio(String workoutName) {
        try{
            Log.d("workoutname",workoutName);
            workoutName=workoutName.replaceAll("[^a-zA-Z]+","");
            String name=null;
            if(workoutName.equals("break")){
                // nextInt(12) gives 0 to 11, so adding 1 gives the range 1 to 12.
                int breakNumber = new Random().nextInt(12) + 1;
                name="nextworkout/"+workoutName+breakNumber+".wav";

            }else{
                name="nextworkout/"+workoutName+".wav";
            }
            Log.d("workoutname","name: "+name);
            // The previous player, playing or finished, is released here before being replaced.
            if(voicePlayer!=null)
            {
                if(voicePlayer.isPlaying())
                {
                    voicePlayer.stop();
                }
                voicePlayer.release();
            }
            voicePlayer = new MediaPlayer();
            // The offset and length select this file inside the app package. The descriptor may be
            // closed once setDataSource has returned.
            AssetFileDescriptor afd = getAssets().openFd(name);
            voicePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() is synchronous, so start() can follow at once.
            voicePlayer.prepare();
            voicePlayer.start();

        }catch(Exception exception)
        {
            Log.d("workoutname","error: "+exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Shows the title and description of the stored exercise in a custom dialog with a close icon.
     * It does nothing when the list holds one exercise or none. The info icon, the exercise name
     * and the dial all open it.
     */
    public void showDescription(){
        try{
            if (exercises != null) {
                if (exercises.size() > 1) {
                    Dialog dialog = new Dialog(this);
                    try {
                        // A transparent window background and no title let the layout's own shape
                        // show. A failure here only loses that styling; the dialog still opens.
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent
                        );
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }


                    dialog.setContentView(R.layout.descriptiondialog);
                    TextView workoutName = dialog.findViewById(R.id.workoutName);
                    TextView workoutDesc = dialog.findViewById(R.id.workoutDesc);

                    ImageView closeDesc = dialog.findViewById(R.id.closeDesc);
                    closeDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });





                    workoutName.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getTitle());
                    workoutDesc.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc());


                    dialog.show();
                }
            }

        }catch (Resources.NotFoundException notFoundException){
            notFoundException.printStackTrace();
        }
    }

    /**
     * Marks the service as running in both the exerciseService key and serviceRunning, then starts
     * ForegroundService with the current exercise title as walkingName. Callers stop it first, so
     * each countdown start sends the title of the exercise now playing.
     */
    public void startWorkoutService() {
        try {
            prefs.edit().putBoolean("exerciseService", true).apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            serviceRunning=true;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("walkingName",exercises.get(prefs.getInt("currentExercisePosition",0)).getTitle());
            ContextCompat.startForegroundService(this, serviceIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clears both flags and stops ForegroundService. Each part has its own try, so a storage
     * failure still lets the service stop.
     */
    public void stopWorkoutService() {
        try {
            prefs.edit().putBoolean("exerciseService", false).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            serviceRunning=false;

            Intent serviceIntent = new Intent(this, ForegroundService.class);
            stopService(serviceIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skip button. It stops the service and both timers, then credits the time already spent on
     * the current exercise. On the last exercise it finishes the workout; otherwise it moves to
     * the next one and starts it through showCurrentExercise with its lead-in.
     */
    public void NextExercise(View v) {
        try {
            if (serviceRunning) {
                stopWorkoutService();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (exerciseTimer != null) {
                exerciseTimer.cancel();
            }
            if (delayTimer != null) {
                delayTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            // The last index has nothing to advance to, so the elapsed time is credited and
            // finishWorkout closes the screen.
            if (prefs.getInt("currentExercisePosition", currentPosition) == exercises.size() - 1) {
                // The metValueSum and totalWorkoutTime bookkeeping runs only for an English device
                // language. Other languages skip it but still advance.
                if(Locale.getDefault().getLanguage().equals("en")) {
                    int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                    float mvalsum = prefs.getFloat("metValueSum", defaultMet);
                    // Elapsed seconds are the full length minus the stored seconds left, e.g. 300
                    // - 120 = 180. A skip before the first tick gives 0, which the guard below
                    // keeps out of the sum.
                    long duration = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);

                    if (duration > 0) {
                        // indexOf returns -1 for an unlisted title, which falls to the defaultMet
                        // branch.
                        if (index >= 0 && index < metValues.length) {
                            mvalsum = mvalsum + (metFactor * metValues[index]) / 24 * duration / 3600;
                        } else {
                            mvalsum = mvalsum + (metFactor * defaultMet) / 24 * duration / 3600;
                        }
                        prefs.edit().putFloat("metValueSum", mvalsum).apply();
                    }
                    // totalWorkoutTime adds the elapsed seconds in every case; the duration > 0
                    // guard covers only the sum.
                    long totalTime=prefs.getLong("totalWorkoutTime",0);
                    totalTime=totalTime+duration;
                    prefs.edit().putLong("totalWorkoutTime",totalTime).apply();
                }
                finishWorkout();

                    } else {
                        try {
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                try {
                                    long duration = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                                    int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                                    float mvalsum = prefs.getFloat("metValueSum", defaultMet);
                                    if (duration > 0) {
                                        if (index >= 0 && index < metValues.length) {
                                            mvalsum = mvalsum + (metFactor * metValues[index]) / 24 * duration / 3600;
                                        } else {
                                            mvalsum = mvalsum + (metFactor * defaultMet) / 24 * duration / 3600;
                                        }
                                        prefs.edit().putFloat("metValueSum", mvalsum).apply();
                                    }
                                    long totalTime=prefs.getLong("totalWorkoutTime",0);
                                    totalTime=totalTime+duration;
                                    prefs.edit().putLong("totalWorkoutTime",totalTime).apply();
                                    // The finished exercise's full length is subtracted even when
                                    // it was skipped partway, so the minutes label drops by whole
                                    // exercises.
                                    totalDuration = totalDuration - exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration();
                                    // Below 60 seconds the label is not rewritten, so it keeps its
                                    // last whole-minute value.
                                    if (totalDuration>=60){
                                        timeLeftText.setText(totalDuration / 60 + "");
                                    }
                                    if(prefs.getBoolean("fromBottomSheet",false)){
                                        timeLeftText.setVisibility(View.INVISIBLE);
                                        timeLeftMinText.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The stored index is read back before adding 1, so the field and the
                            // key agree after the advance.
                            currentPosition = prefs.getInt("currentExercisePosition", currentPosition);
                            currentPosition = currentPosition + 1;
                            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
                            // The new exercise starts at its full length, so showCurrentExercise
                            // sees seconds left equal to the duration. It then takes the fresh
                            // "starting" path with the spoken name.
                            prefs.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();

                            currentDuration = (int) exercises.get(currentPosition).getDuration();
                            showCurrentExercise();
                            // With isPlaying set, the next tap on the play button pauses the new
                            // exercise instead of starting it a second time.
                            prefs.edit().putBoolean("isPlaying", true).apply();
                            playPauseImage.setImageResource(R.drawable.ic_pause_black);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    /**
     * Opens the device's default music app through a selector intent. On a device with no music
     * app, startActivity's exception is only logged.
     */
    public void OpenMusic(View v) {
        try {
            Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_MUSIC);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Left empty: reaching the end of the bar does nothing, because exerciseTimer's onFinish
     * decides when the workout ends.
     */
    @Override
    public void onComplete() {

    }

    /**
     * Shows an ExerciseListSheet, built with this activity, through the support fragment manager.
     */
    public void exerciseList(View v) {
        try {
            Intent intent = new Intent(this, ExerciseListSheet.class);
            intent.putExtra("exercises", Exercise.Companion.toJson(exercises));
            intent.putExtra("loop", loop);
            ExerciseListSheet sheet = new ExerciseListSheet(this);
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit button. It goes through onBackPressed so the same confirmation dialog appears.
     */
    public void exitExercise(View v) {
       onBackPressed();
    }

    /**
     * Taps on the bar do not skip; the NextExercise button does that.
     */
    @Override
    public void onNext() {

    }

    /**
     * Left empty like onNext, so the bar does not step back either.
     */
    @Override
    public void onPrev() {

    }

    /**
     * Back never leaves at once. It opens a dialog that cannot be cancelled from outside, and only
     * the positive button, through confirmExit, exits.
     */
    @Override
    public void onBackPressed() {
        try {

            AlertDialog mDialog = new AlertDialog.Builder(this).create();
            mDialog.setTitle(R.string.sure_you_want_to_exit_current_session);
            mDialog.setCancelable(false);
            mDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(R.string.yes),
                    (dialog,which) -> confirmExit(dialog,which));
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(R.string.no),
                    (dialog,which) -> dismissDialog(dialog,which));
            mDialog.show();
        }catch (Resources.NotFoundException notFoundException){
            notFoundException.printStackTrace();
        }
    }

    /**
     * Reads the Intent extras, copies them into storage, binds the views and draws the stored
     * exercise. Only a launch with exerciseStart at index 0 plays an intro clip and schedules the
     * automatic start; otherwise the screen waits for the play button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_new);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


        Intent intent = getIntent();
        String exerciseJson = intent.getStringExtra("exercises");
        exercises = Exercise.Companion.fromJson(exerciseJson);
        imageUrl = getIntent().getStringExtra("imageUrl");
        totalDuration = getIntent().getLongExtra("totalDuration",0);
        packName=getIntent().getStringExtra("pack_name");

        // Gender picks the multiplier for the sum. Any value other than "man", including no value
        // at all, keeps 1493.
        if(prefs.getString("gender","woman").equals("man")){
            metFactor=1662f;
        }

        try {
            prefs.edit().putString("imageUrlVal",imageUrl).apply();
            prefs.edit().putLong("totalDurationExe",totalDuration).apply();
            prefs.edit().putString("pack_name_Exe",packName).apply();
            // A new screen plays nothing yet, and its own delayed start may run.
            prefs.edit().putBoolean("isPlaying", false).putBoolean("exerciseExit", true).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Rebuilds the list as JSON with desc, loop, title, duration and video, writing an
            // empty string for a null video, and stores it as exerciseListVal. If one item's
            // fields fail to serialise, put(i, ...) on a later item pads that item's index with a
            // null.
            JSONArray exerciseList = new JSONArray();
            for (int i = 0; i < exercises.size(); i++) {
                try {
                    JSONObject exercise = new JSONObject();
                    exercise.put("desc", exercises.get(i).getDesc());
                    exercise.put("loop", exercises.get(i).getLoop());
                    exercise.put("title", exercises.get(i).getTitle());
                    exercise.put("duration", exercises.get(i).getDuration());
                    if (exercises.get(i).getVideo() != null) {
                        exercise.put("video", exercises.get(i).getVideo());
                    } else {
                        exercise.put("video", "");
                    }
                    exerciseList.put(i, exercise);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            prefs.edit().putString("exerciseListVal", exerciseList.toString()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        exerciseNameText = findViewById(R.id.currentExerciseTextView);
        packImage = findViewById(R.id.packImageView);
        packText = findViewById(R.id.packTextView);

        nextExerciseText = findViewById(R.id.nextExetciseTextView);
        nextText = findViewById(R.id.nextTextView);
        timeLeftMinText = findViewById(R.id.timeLeftMin);
        timeLeftText = findViewById(R.id.timeLeftText);
        RelativeLayout topTimeLeft = findViewById(R.id.topTimeLeft);

        playPauseImage = findViewById(R.id.playPauseImageView);
        exerciseListLayout = findViewById(R.id.exerciseListLayout);
        ConstraintLayout exerciseNameLayout = findViewById(R.id.exercise_name_layout);
        LinearLayout finishedMiddleLayout = findViewById(R.id.finishedMiddle);
        nextExerciseLayout = findViewById(R.id.nextExerciseLayout);
        playPauseLayout = findViewById(R.id.playPauseLayout);
        LinearLayout bottomButtons = findViewById(R.id.bottom_buttons);
        LinearLayout bottomFinished = findViewById(R.id.bottom_finished);
        exerciseTimeText = findViewById(R.id.exercise_time_textView);
        ImageView infoImage = findViewById(R.id.infoImage);



        // Resumes at the stored index. finishWorkout resets it to 0, so a completed workout starts
        // over.
        currentPosition = prefs.getInt("currentExercisePosition", 0);

        storiesProgressView = findViewById(R.id.storiesProgressView);
        storiesProgressView.setStoriesListener(this);
        // One bar segment per exercise.
        storiesProgressView.setStoriesCount(exercises.size());

        circularSeekBar = findViewById(R.id.circularSeekBar);
        // The dial's maximum is the stored exercise's full length in seconds, and its progress is
        // elapsed seconds.
        circularSeekBar.setMax((int) exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration());



        try {
            // The imageUrl key is written only for a non-empty URL; otherwise the value already
            // stored stays.
            if (imageUrl != null && !imageUrl.equals("")) {
                prefs.edit().putString("imageUrl", imageUrl).apply();
                Glide.with(this).load(imageUrl).centerCrop().placeholder(R.drawable.tile_default_diet).into(packImage);
            }
            if (packName != null) {
                packText.setText(packName);
            }

            // The "next" line shows only when another exercise follows the stored one; on the last
            // exercise it is hidden.
            if(prefs.getInt("currentExercisePosition", currentPosition)+1<exercises.size()) {
                nextExerciseText.setText(" : " + exercises.get(prefs.getInt("currentExercisePosition", currentPosition) + 1).getTitle());
                nextText.setVisibility(View.VISIBLE);
                nextExerciseText.setVisibility(View.VISIBLE);
            }else{
                nextText.setVisibility(View.GONE);
                nextExerciseText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The name and time label are filled here only when the list holds more than one
            // exercise.
            if (exercises.size() > 1) {
                String exerciseName = exercises.get(currentPosition).getTitle();
                long exerciseDuration = exercises.get(currentPosition).getDuration();

                exerciseNameText.setText(exercises.get(currentPosition).getTitle());
                currentDuration = (int) exercises.get(currentPosition).getDuration();
                // Only the first exercise starts afresh; a relaunch elsewhere keeps and shows the
                // stored remaining seconds, so it resumes.
                if (currentPosition == 0) {
                    prefs.edit().putInt("currentDuration", currentDuration).apply();
                }
                // Shows the stored seconds left as mm:ss, so 125 becomes 02:05.
                int durationSecs = prefs.getInt("currentDuration", currentDuration);
                int minutes = durationSecs % 3600 / 60;
                int seconds = durationSecs % 60;
                if(durationSecs % 60==0) {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", durationSecs % 3600 / 60, durationSecs % 60));
                }else{
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", durationSecs % 3600 / 60, durationSecs % 60));
                }

            }
        }catch (Exception exception){
            exception.printStackTrace();
        }



        try {
            // Whole minutes of the workout total. Under 60 seconds the label keeps its layout
            // text.
            if(totalDuration>=60) {
                timeLeftText.setText(totalDuration / 60 + "");
            }
            // fromBottomSheet hides the workout-wide minutes, here and on every later update.
            if(prefs.getBoolean("fromBottomSheet",false)){
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMinText.setVisibility(View.INVISIBLE);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }


        try {
            // Hides the info icon when the description is null, empty or the literal text "null".
            // All three views still call showDescription when tapped.
            if (exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc()== null || exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc().equals("") || exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc().equals("null")){
                infoImage.setVisibility(View.INVISIBLE);
            }
            infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescription();
                }
            });
            exerciseNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescription();
                }
            });
            circularSeekBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescription();
                }
            });



        }catch (Exception exception){
            exception.printStackTrace();
        }

        // The language is chosen inside the init callback, before the success check, from the
        // device language.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The index of the device language in languageCodes selects the matching entry of
                // locales, so "ja" gives Locale.JAPANESE.
                if(Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage()))
                {
                    textToSpeech.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                }
                else {
                    textToSpeech.setLanguage(Locale.UK);
                }

                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    // The progress listener's callbacks are empty; nothing waits for an utterance
                    // to end.
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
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
            // exerciseStart marks a launch that should begin a workout. A launch without it only
            // shows the stored state.
            boolean startingWorkout = getIntent().getBooleanExtra("exerciseStart", false);

            if (startingWorkout) {
                if (prefs.getInt("currentExercisePosition", 0) == 0) {
                    // A fresh workout: the finish screen's calories and time count this one only.
                    prefs.edit().remove("metValueSum").remove("totalWorkoutTime").apply();

                    // nextInt(6) gives 0 to 5, and 0 falls to the default branch, so each of the
                    // six clips can play.
                    int startClip = new Random().nextInt(6);

                    switch (startClip) {
                        case 1:
                            startSound = MediaPlayer.create(this, R.raw.day_start2);
                            break;
                        case 2:
                            startSound = MediaPlayer.create(this, R.raw.day_start3);
                            break;
                        case 3:
                            startSound = MediaPlayer.create(this, R.raw.day_start4);
                            break;
                        case 4:
                            startSound = MediaPlayer.create(this, R.raw.day_start5);
                            break;
                        case 5:
                            startSound = MediaPlayer.create(this, R.raw.day_start6);
                            break;
                        default:
                            startSound = MediaPlayer.create(this, R.raw.day_start1);
                            break;
                    }
                    // The intro clip plays only for an English device language, but the delayed
                    // start below runs for every language.
                    if(Locale.getDefault().getLanguage().equals("en")) {
                        if (startSound != null) {
                            startSound.start();
                        }
                    }
                    // Starts the first exercise after 3000 ms. It runs only while exerciseExit is
                    // true, which onDestroy clears, and only if isPlaying is still false. So a
                    // play tap during the wait is not followed by a second start.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (prefs.getBoolean("exerciseExit", true) && !prefs.getBoolean("isPlaying", false)) {
                                    showCurrentExercise();
                                    prefs.edit().putBoolean("isPlaying", true).apply();
                                    playPauseImage.setImageResource(R.drawable.ic_pause_black);
                                    storiesProgressView.resume();
                                }
                            }catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    }, 3000);
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Clears exerciseExit so a pending delayed start is skipped. It also cancels both timers,
     * stops the service and speech, and releases the voice and one-minute players.
     */
    @Override
    protected void onDestroy() {

        try {
            prefs.edit().putBoolean("exerciseExit", false).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (delayTimer != null) {
                delayTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (serviceRunning) {
                stopWorkoutService();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (exerciseTimer != null) {
                exerciseTimer.cancel();
            }
            if(textToSpeech!=null){
                if(textToSpeech.isSpeaking()){
                    textToSpeech.stop();
                }
                textToSpeech.shutdown();
            }
            if (voicePlayer != null) {
                voicePlayer.release();
            }
            if (oneMinuteLeftSound != null) {
                oneMinuteLeftSound.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the intro clip when the screen is no longer visible. onStop does not touch the
        // timers, so the workout keeps counting.
        if(startSound!=null){
            startSound.stop();
        }


        super.onStop();
    }

    /**
     * Play/pause button. It clicks, bounces and vibrates for 35 ms, and it stops the service in
     * both directions; a resume starts the service again in startExerciseTimer. Pausing cancels
     * the timers, silences speech and halts the bar. Because onTick has already stored the seconds
     * left, resuming through showCurrentExercise continues from that point.
     */
    public void playAndPause(View v) {
        Log.d("duration","" + exercises.get(currentPosition).getDuration());
        try {

            // Each tap gets its own short-lived player, which releases itself when the click ends.
            MediaPlayer player = MediaPlayer.create(ExerciseActivity.this, R.raw.tick);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();

        }catch (IllegalStateException illegalStateException){
            illegalStateException.printStackTrace();
        }

        try {
            if (serviceRunning) {
                stopWorkoutService();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_anim);

            playPauseLayout.startAnimation(myAnim);

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26; older devices use the millisecond overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(35);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            // isPlaying decides the direction: true pauses, and false or unset plays.
            if (prefs.getBoolean("isPlaying", false)) {
                prefs.edit().putBoolean("isPlaying", false).apply();
                playPauseImage.setImageResource(R.drawable.ic_play_arrow);
                if (exerciseTimer != null) {
                    exerciseTimer.cancel();
                }
                if (delayTimer != null) {
                    delayTimer.cancel();
                }
                if(textToSpeech!=null){
                    if(textToSpeech.isSpeaking()){
                        textToSpeech.stop();
                    }
                }
                storiesProgressView.pause();

            } else {
                // A resume whose seconds left differ from both the full length and 0 takes the
                // 1000 ms "continue" lead-in.
                showCurrentExercise();
                prefs.edit().putBoolean("isPlaying", true).apply();
                playPauseImage.setImageResource(R.drawable.ic_pause_black);
                storiesProgressView.resume();

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }


    public void shareExercise(View v) {
        try {
            // The workout plays on while it is shared, so the pause button still pauses it.
            // From API 23 on, the first tap without the permission only requests it, with request
            // code 12, and onRequestPermissionsResult shares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(ExerciseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareImage();
                }
            } else {
                shareImage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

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
     * Loads the pack image with Picasso and writes it as a PNG to my_images/Image_123.png in the
     * external cache, replacing any earlier copy. It then offers the image with the app's share
     * text through a chooser, exposing the file through FileProvider with a read grant. A failed
     * load only shows a short toast.
     */
    public void shareImage() {
        try {
            Picasso.get().load(imageUrl).noFade().into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        // create a directory
                        File cachePath = new File(getExternalCacheDir(), "my_images/");
                        cachePath.mkdirs();

                        // create a new file
                        File newFile = new File(cachePath, "Image_123.png");
                        FileOutputStream out = new FileOutputStream(newFile);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        }
                        // close
                        out.flush();
                        out.close();
                        newFile.setReadable(true, false);

                        // The authority must match a provider declared for this package; otherwise
                        // getUriForFile throws IllegalArgumentException.
                        Uri bmpUri = FileProvider
                                .getUriForFile(ExerciseActivity.this, getPackageName() + ".my.package.name.provider", newFile);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The read grant lets the receiving app open bmpUri without any storage
                        // permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The share text is the exercise_finish string followed by a store page
                        // link built from application_id.
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.exercise_finish) + "\n\nhttps://play.google.com/store/apps/details?id=" + getResources().getString(R.string.application_id));

                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        startActivity(Intent.createChooser(intent, "Share via"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.d("shareimage", "failed bitmap");
                    try {
                        Toast.makeText(ExerciseActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

            });
        } catch (Exception e) {
            Log.d("shareimage", "error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Ends the workout. It counts the completion in dateClicked, records the finish day, resets
     * the index, opens ExerciseFinishActivity with the pack name and finishes this screen.
     */
    public void finishWorkout() {
        try {
            int dateClick = prefs.getInt("dateClicked", 0);
            dateClick=dateClick+1;
            prefs.edit().putInt("dateClicked",dateClick).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Date currentDate = Calendar.getInstance().getTime();
            // The stored value is "finishon" followed by the current day as dd/MM/yyyy, formatted
            // with the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String formattedDate = dateFormat.format(currentDate);
            prefs.edit().putString("workoutfinished", "finishon"+formattedDate).apply();
            // The next workout begins at its first exercise.
            prefs.edit().putInt("currentExercisePosition", 0).apply();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        Intent intent = new Intent(this, ExerciseFinishActivity.class);
        intent.putExtra("pack_name",packName);
        // If a finish screen is already in the task, CLEAR_TOP closes the screens above it instead
        // of stacking another; finish() then closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Draws the stored exercise and schedules its countdown. It sets the dial to elapsed seconds,
     * fills the "next" line and picks the lead-in: 2700 ms in English or 1200 ms otherwise for a
     * fresh start, and 1000 ms when resuming. A fresh start in English also plays the spoken name.
     * The list and next buttons stay disabled until the lead-in ends.
     */
    public void showCurrentExercise() {
        try{
            if(prefs.getBoolean("fromBottomSheet",false)){
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMinText.setVisibility(View.INVISIBLE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {

            if (prefs.getBoolean("isPlaying", false))
                playPauseImage.setImageResource(R.drawable.ic_pause_black);

            currentDuration = (int) exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration();
            exerciseNameText.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getTitle());
            try {
                circularSeekBar.setMax(currentDuration);
                // Progress is the full length minus the seconds left, e.g. 300 - 120 = 180.
                circularSeekBar.setProgress(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - prefs.getInt("currentDuration", currentDuration));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try{
                if(prefs.getInt("currentExercisePosition", currentPosition)+1<exercises.size()) {
                    nextExerciseText.setText(" : " + exercises.get(prefs.getInt("currentExercisePosition", currentPosition) + 1).getTitle());
                    nextText.setVisibility(View.VISIBLE);
                    nextExerciseText.setVisibility(View.VISIBLE);
                }else{
                    nextText.setVisibility(View.GONE);
                    nextExerciseText.setVisibility(View.GONE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }



            int durationSecs = prefs.getInt("currentDuration", currentDuration);
            int minutes = durationSecs % 3600 / 60;
            int seconds = durationSecs % 60;

                try {
                    // The time label is rewritten here only for a fresh exercise or one with 0
                    // seconds left. A resumed exercise keeps its label until startExerciseTimer
                    // draws it.
                    if (prefs.getInt("currentDuration", durationSecs) == exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration()|| prefs.getInt("currentDuration", currentDuration)==0) {
                        exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", durationSecs % 3600 / 60, durationSecs % 60));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            long leadInDelay=2700;
            if(!Locale.getDefault().getLanguage().equals("en"))
            {
                leadInDelay=1200;
            }
            if (exercises.get(currentPosition) != null) {
                exerciseListLayout.setEnabled(false);
                nextExerciseLayout.setEnabled(false);

                String exerciseStart = getResources().getString(R.string.starting_exercise);
                String exerciseStartName = exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle();
                // Seconds left that are neither the full length nor 0 mean a paused exercise is
                // resuming. The lead-in then shortens to 1000 ms and no name is spoken.
                if (prefs.getInt("currentDuration", currentDuration) != exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() && prefs.getInt("currentDuration", currentDuration)!=0) {
                    leadInDelay=1000;
                    exerciseStart = getResources().getString(R.string.continue_exercise);
                    exerciseStartName = exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle();
                } else {
                    try {
                        Log.d("workoutname", exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle().trim());
                        if(Locale.getDefault().getLanguage().equals("en")) {
                            playWorkoutAudio(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle().trim().toLowerCase());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // onTick does nothing; only onFinish matters, after leadInDelay milliseconds.
                delayTimer = new CountDownTimer(leadInDelay, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        exerciseListLayout.setEnabled(true);
                        nextExerciseLayout.setEnabled(true);

                        startExerciseTimer();
                    }
                };
                delayTimer.start();


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the countdown for the stored exercise from its stored seconds left. It restarts the
     * service and prepares the one-minute clip and a halfway phrase. Each second it then shows,
     * decrements and stores the remainder and moves the dial. onFinish credits the time and
     * advances or finishes, as NextExercise does.
     */
    public void startExerciseTimer() {
        try {
            // A one-element array, so the anonymous timer can change the count.
            final int[] durationSecs = {prefs.getInt("currentDuration", currentDuration)};

            int totalSeconds = currentDuration;
            int minutes = totalSeconds % 3600 / 60;
            int seconds = totalSeconds % 60;

            // The bar's current segment lasts the seconds left, and startStories begins at the
            // stored index.
            storiesProgressView.setStoryDuration((prefs.getInt("currentDuration", totalSeconds) * 1000));
            storiesProgressView.startStories(prefs.getInt("currentExercisePosition", 0));


            try {
                // Stop, then start, so the service receives the title of the exercise now being
                // counted.
                if (serviceRunning) {
                    stopWorkoutService();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {if (!serviceRunning) {
                startWorkoutService();
            }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ArrayList<String> halfwayPhrases = new ArrayList<>();
            halfwayPhrases.add(0, "Halfway up");
            halfwayPhrases.add(1, "Halfway more");
            halfwayPhrases.add(2, "Halfway to go");
            halfwayPhrases.add(3, "Halfway done");
            Random rand = new Random();
            // Picked once per countdown, so the whole countdown uses the same phrase.
            int randomElement = rand.nextInt(halfwayPhrases.size());
            Random rand1 = new Random();
            // nextInt(3) gives 0 to 2, and 0 falls to the default branch, so all three clips can
            // play.
            int oneMinuteAudio = rand1.nextInt(3);
            if (oneMinuteLeftSound != null) {
                oneMinuteLeftSound.release();
            }
            switch (oneMinuteAudio) {
                case 1:
                    oneMinuteLeftSound = MediaPlayer.create(ExerciseActivity.this, R.raw.one_minute_left2);
                    break;
                case 2:
                    oneMinuteLeftSound = MediaPlayer.create(ExerciseActivity.this, R.raw.one_minute_left3);
                    break;
                default:
                    oneMinuteLeftSound = MediaPlayer.create(ExerciseActivity.this, R.raw.one_minute_left1);
                    break;
            }

            exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", durationSecs[0] % 3600 / 60, durationSecs[0] % 60));
            // Counts durationSecs[0] * 1000 ms with a tick every second, so a 90 s remainder makes
            // a 90000 ms timer.
            exerciseTimer = new CountDownTimer(durationSecs[0]*1000, 1000) {
                @Override
                public void onTick(long l) {
                    try {
                        // The label shows the value before the decrement, so the first tick of a
                        // 90 s remainder shows 01:30 and stores 89. Storing every second is what
                        // lets pause, skip and relaunch resume at the right point.
                        exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", durationSecs[0] % 3600 / 60, durationSecs[0] % 60));
                        durationSecs[0]--;
                        prefs.edit().putInt("currentDuration", durationSecs[0]).apply();
                        try {
                            if (textToSpeech != null) {
                                // The one-minute clip needs a full length over 90 s and plays when
                                // 60 s are left, in English only. Both prompts sit inside the
                                // textToSpeech null check.
                                if(currentDuration>90&&durationSecs[0]==60){
                                    try {
                                        if (oneMinuteLeftSound != null) {
                                            if(Locale.getDefault().getLanguage().equals("en")){
                                        oneMinuteLeftSound.start();
                                            }
                                        }
                                    }catch (IllegalStateException illegalStateException){
                                        illegalStateException.printStackTrace();
                                    }
                                }

                                // Halfway is spoken for full lengths of 180 s or more, when the
                                // seconds left equal half the full length by integer division: 300
                                // gives 150, and 181 gives 90.
                                if(currentDuration>179) {
                                    if (durationSecs[0] == currentDuration / 2) {
                                        textToSpeech.speak(halfwayPhrases.get(randomElement), TextToSpeech.QUEUE_ADD, null, "exercise_half");
                                    }
                                }

                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        int totalSecs=durationSecs[0];
                        Log.d("walkingprogress","totalSecs: "+totalSecs+" circle progress: "+(exercises.get(prefs.getInt("currentExercisePosition",currentPosition)).getDuration()-durationSecs[0]));
                        try {
                            // Dial progress is the full length minus the seconds left.
                            circularSeekBar.setProgress(exercises.get(prefs.getInt("currentExercisePosition",currentPosition)).getDuration()-durationSecs[0]);
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                    } catch (Exception exception) {
                        Log.d("storiesProgress","seekbar error 2: "+exception.getMessage());
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        if (serviceRunning) {
                            stopWorkoutService();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // On the last index it credits the time and finishes; otherwise it
                        // credits, advances and shows the next exercise with its lead-in.
                        if (prefs.getInt("currentExercisePosition", currentPosition) == exercises.size() - 1) {
                            if(Locale.getDefault().getLanguage().equals("en")) {
                                int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                                float mvalsum = prefs.getFloat("metValueSum", defaultMet);
                                long duration = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                                if (duration > 0) {
                                    if (index >= 0 && index < metValues.length) {
                                        mvalsum = mvalsum + (metFactor * metValues[index]) / 24 * duration / 3600;
                                    } else {
                                        mvalsum = mvalsum + (metFactor * defaultMet) / 24 * duration / 3600;
                                    }
                                    prefs.edit().putFloat("metValueSum", mvalsum).apply();
                                }
                                long totalTime=prefs.getLong("totalWorkoutTime",0);
                                totalTime=totalTime+duration;
                                prefs.edit().putLong("totalWorkoutTime",totalTime).apply();
                            }
                            finishWorkout();
                        } else {
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                try {
                                    int index = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                                    float mvalsum = prefs.getFloat("metValueSum", defaultMet);
                                    long duration = exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration);
                                    if (duration > 0) {
                                        if (index >= 0 && index < metValues.length) {
                                            mvalsum = mvalsum + (metFactor * metValues[index]) / 24 * duration / 3600;
                                        } else {
                                            mvalsum = mvalsum + (metFactor * defaultMet) / 24 * duration / 3600;
                                        }
                                        prefs.edit().putFloat("metValueSum", mvalsum).apply();
                                    }
                                    long totalTime=prefs.getLong("totalWorkoutTime",0);
                                    totalTime=totalTime+duration;

                                    prefs.edit().putLong("totalWorkoutTime",totalTime).apply();
                                    Log.d("totalDuration=", ""+totalDuration);
                                    totalDuration = totalDuration - exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration();
                                    if(totalDuration>=60){
                                        timeLeftText.setText(totalDuration /60+"");
                                    }
                                    if(prefs.getBoolean("fromBottomSheet",false)){
                                        timeLeftText.setVisibility(View.INVISIBLE);
                                        timeLeftMinText.setVisibility(View.INVISIBLE);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                            currentPosition = prefs.getInt("currentExercisePosition", currentPosition);
                            currentPosition = currentPosition + 1;
                            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
                            // Stores the next exercise's full length as its seconds left, so it
                            // starts fresh.
                            prefs.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();

                            currentDuration = (int) exercises.get(currentPosition).getDuration();
                            showCurrentExercise();
                            // Keeps the button in its pause state, so a tap during the next
                            // lead-in pauses it.
                            prefs.edit().putBoolean("isPlaying", true).apply();
                            playPauseImage.setImageResource(R.drawable.ic_pause_black);

                        }
                    }catch (Exception exception){
                        Log.d("storiesProgress","seekbar error 4: "+exception.getMessage());
                        exception.printStackTrace();
                    }

                }
            };
            exerciseTimer.start();
        } catch (Exception ex) {
            Log.d("storiesProgress","seekbar error 3: "+ex.getMessage());
            ex.printStackTrace();
        }

    }
}
