/*
 * Runs one Google sign-in or sign-out, chosen by the "dataAction" extra, then finishes and returns
 * a result to the caller. onCreate builds the Google client and either starts the sign-in picker
 * or signs out. The picker's answer returns through onActivityResult to handleSignInResult. That
 * method exchanges the ID token for a Firebase credential and hands the outcome to
 * onSignInComplete. On success the result is RESULT_OK with a "status" extra of "signInSuccess" or
 * "signOutSuccess". firebaseAuth and googleSignInClient are set in onCreate, before any of these
 * callbacks can run.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.MainActivity;

import learn.japanese.language.speak.R;

public final class NewLoginActivity extends AppCompatActivity {
    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleSignInClient;
    /**
     * Fixed at 1000 in the constructor; it tags the picker launch so onActivityResult can pick out
     * that reply from any other.
     */
    private final int signInRequestCode;

    public NewLoginActivity() {
        this.signInRequestCode = 1000;
    }

    private final void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows the ApiException held by a failed task, which sends control to
            // the catch below.
            GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
            // A null account gives a null token, so it takes the same path as a missing token.
            String idToken = account != null ? account.getIdToken() : null;

            if (idToken != null) {
                // Only the ID token is passed; the access token argument is null.
                AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(idToken, (String) null);


                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(task2 -> onSignInComplete(this, task2));

            } else {
                Toast.makeText(this, "ID token is null", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

        } catch (com.google.android.gms.common.api.ApiException e) {
            // This path finishes without setResult, so the caller gets RESULT_CANCELED for both
            // cancel and failure; only the toast text differs.
            Toast.makeText(this, e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? "Sign-in cancelled" : "Sign in failed",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private static final void onSignInComplete(NewLoginActivity activity, Task task) {
        if (task.isSuccessful()) {
            FirebaseUser user = activity.firebaseAuth.getCurrentUser();
            Toast.makeText(activity, "Signed in as: " + (user != null ? user.getDisplayName() : null), Toast.LENGTH_SHORT).show();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("status", "signInSuccess");
            activity.setResult(Activity.RESULT_OK, resultIntent);

            String fromWhichPage = activity.getIntent().getStringExtra("fromWhichPage");
            // Only a "foodLogger" origin passes, and that value also satisfies the "fromSettings"
            // check. Any other or missing value just finishes with the result already set.
            if (!"fromSettings".equals(fromWhichPage) && "foodLogger".equals(fromWhichPage)) {
                // Open CalorieTracker fragment in MainActivity
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task and makes MainActivity its new
                // root; the extra asks it to show the calorie tracker.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("showCalorieTracker", true);
                activity.startActivity(intent);
            }
        }
        else {
            activity.setResult(Activity.RESULT_CANCELED);
        }

        // Reached on both branches, so the screen closes whether or not the Firebase sign-in
        // succeeded.
        activity.finish();
    }

    private final void launchSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    private final void signOut() {

        // The listener is bound to this activity, so the Tasks API drops it if the activity stops
        // before sign-out completes.
        googleSignInClient.signOut()
                .addOnCompleteListener(this, task -> onSignOutComplete(this, task));
    }

    private static final void onSignOutComplete(NewLoginActivity activity, Task it) {
        // Runs whatever the Google task's outcome, because the task is never checked; a failed
        // Google sign-out still signs out of Firebase and reports success.
        activity.firebaseAuth.signOut();

        Toast.makeText(activity, "Signed out successfully", Toast.LENGTH_SHORT).show();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("status", "signOutSuccess");
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to super.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        firebaseAuth = FirebaseAuth.getInstance();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);

        // A missing or unknown action finishes with no result set, which the caller sees as
        // RESULT_CANCELED. A recreated screen opens no second picker: the first one's result
        // comes back to it.
        String action = getIntent().getStringExtra("dataAction");

        if ("signIn".equals(action)) {
            if (savedInstanceState == null) {
                launchSignIn();
            }
        } else if ("signOut".equals(action)) {
            // Unlike sign-in, sign-out is not guarded by savedInstanceState, so a recreated screen
            // starts it again.
            signOut();
        } else {
            finish(); // invalid action
        }
    }
}
