/*
 * Collects sign-up fields, checks the email and user name, and posts a sign-up request to a remote
 * endpoint. onCreate binds the views and wires the button to submitSignup. submitSignup runs
 * validateInput first, and only then disables the button and sends the request. The button stays
 * disabled while the request is in flight; onSignupFailed or the success callback re-enables it,
 * and the success callback also closes the screen. The view fields are set only in onCreate, so
 * the other methods must not run before it.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback;
import http.Http;
import learn.japanese.language.speak.R;

public class SignupActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and read by every other method, so a call made before onCreate fails with
     * a NullPointerException.
     */
    EditText userNameField,firstNameField,lastNameField,addressField,emailField,mobileField,passwordField,confirmPasswordField;
    Button signupButton;
    TextView loginLink;
    /**
     * categoryRequest holds the trimmed user name that is sent with the request. fullName joins
     * the first and last names with one space, so "Ana" and "Lee" give "Ana Lee".
     */
    String categoryRequest,fullName;

    /**
     * Shared by the validation path and the network error path; re-enabling the button lets the
     * user retry after either one.
     */
    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    public void submitSignup(){

        if (!validateInput()) {
            onSignupFailed();
            return;
        }

        // Disabled before the request so repeated taps cannot send duplicate sign-ups;
        // onSignupFailed or the callback turns it back on.
        signupButton.setEnabled(false);

        String name = firstNameField.getText().toString().trim();
        String secondName = lastNameField.getText().toString().trim();
        String userName = userNameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String reEnterPassword = confirmPasswordField.getText().toString().trim();

        categoryRequest = userName;

        fullName = name + " " +secondName;

        // Each parameter maps to a one-element list, matching the map type setBodyParameters
        // takes; only action, email, categoryRequest, newsletter and appname are sent.
        Map<String,List<String>> bodyMap = new HashMap<>();

        bodyMap.put("action", Arrays.asList("signup"));
        bodyMap.put("email",  Arrays.asList(email));
        bodyMap.put("categoryRequest", Arrays.asList(categoryRequest));

        CheckBox checkBox = findViewById(R.id.checkbox_verify);

        // Newsletter consent is sent as the string "1" when the box is ticked and "0" otherwise,
        // so the key is always present.
        if(checkBox.isChecked()){
            bodyMap.put("newsletter", Arrays.asList("1"));
        }else {
            bodyMap.put("newsletter", Arrays.asList("0"));
        }

        bodyMap.put("appname", Arrays.asList(getPackageName()));

        // An error or an empty answer tells the user and keeps the screen; an answer re-enables the
        // button and finishes.
        Http.with(getApplicationContext()).load("POST","https://feeds.example/otherapps/videoFeeds/makeup_json.php").setHeader("bolton",getString(R.string.colour)).setBodyParameters(bodyMap).asJson().setCallback(new ResponseCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // An exception or a null body both count as failure, which re-enables the button
                // and keeps the form open.
                if (e != null || result == null) {
                    onSignupFailed();
                    return;
                }

                // Kept in separate try blocks so that an exception while enabling the button still
                // lets finish() run.
                try {
                    signupButton.setEnabled(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    finish();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

    }
    /**
     * Checks only the email and the user name. Each field's error is set when its check fails and
     * cleared when it passes, so errors from an earlier tap disappear. Both checks always run, so
     * the user sees every error at once. The user name is trimmed, so whitespace-only input counts
     * as empty; the email is not trimmed, so a trailing space fails the pattern.
     */
    public boolean validateInput(){
        String userName = userNameField.getText().toString().trim();
        String firstName = firstNameField.getText().toString();
        String secondName = lastNameField.getText().toString();
        String address = addressField.getText().toString();
        String email = emailField.getText().toString();
        String mobile = mobileField.getText().toString();
        String password = passwordField.getText().toString();
        String reEnterPassword = confirmPasswordField.getText().toString();


        boolean valid = true;

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("enter a valid email address");
            valid = false;
        } else {
            emailField.setError(null);
        }

        if (userName.isEmpty()) {
            userNameField.setError("Cannot be empty");
            valid = false;
        } else {
            userNameField.setError(null);
        }


        return valid;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userNameField = findViewById(R.id.user_name);
        firstNameField = findViewById(R.id.input_name);
        lastNameField = findViewById(R.id.input_second_name);
        addressField = findViewById(R.id.input_address);
        emailField = findViewById(R.id.input_email);
        mobileField = findViewById(R.id.input_mobile);
        passwordField = findViewById(R.id.input_password);
        confirmPasswordField = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        loginLink = findViewById(R.id.link_login);


        // The only entry point into submitSignup.
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitSignup();
            }
        });


    }
}
