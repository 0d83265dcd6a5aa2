// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served here); not the
// real library. No user is signed in until signInWithCredential accepts a credential. A Google
// credential is accepted only when its ID token reads as a Google-issued ID token (a JWT whose
// claims name accounts.google.com as issuer, a subject, and an expiry still to come); the signature
// cannot be checked without Google's servers, so it is not. On this machine Google sign-in never
// yields a token (Play services are missing), so only a caller holding a token of its own signs in.
// The signed-in user lasts while the process runs (the real library keeps it on disk).
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    // null unless signed in
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Completes the Task at once rather than asking a server. It takes only Google credentials,
     * where Firebase takes other providers too, and it never uses the access token, with which
     * Firebase can also sign in.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            if (credential == null || !GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                throw new FirebaseException("unsupported credential");
            }
            JSONObject claims = readIdToken(credential.idToken);
            FirebaseUser user = new FirebaseUser(claims.has("name") ? claims.getString("name") : null);
            synchronized (this) {
                currentUser = user;
            }
            AuthResult result = () -> user;
            return Tasks.forResult(result);
        } catch (Exception e) {
            // Every failure comes back as a plain FirebaseException, whereas Firebase reports a
            // bad credential as its FirebaseAuthInvalidCredentialsException subclass.
            return Tasks.forException(e instanceof FirebaseException ? e
                    : new FirebaseException("The supplied auth credential is malformed or has expired", e));
        }
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    // the claims of a Google ID token; throws when the token is not one or has expired
    private static JSONObject readIdToken(String idToken) throws Exception {
        if (idToken == null) {
            throw new FirebaseException("no ID token");
        }
        String[] parts = idToken.split("\\.");
        if (parts.length != 3 || parts[2].isEmpty()) {
            throw new FirebaseException("the ID token is not a signed JWT");
        }
        JSONObject header = new JSONObject(decode(parts[0]));
        JSONObject claims = new JSONObject(decode(parts[1]));
        String issuer = claims.optString("iss");
        if (header.optString("alg").isEmpty()
                || !(issuer.equals("accounts.google.com") || issuer.equals("https://accounts.google.com"))) {
            throw new FirebaseException("the ID token was not issued by Google");
        }
        if (claims.optString("sub").isEmpty()) {
            throw new FirebaseException("the ID token names no user");
        }
        if (claims.optLong("exp", 0) * 1000 <= System.currentTimeMillis()) {
            throw new FirebaseException("the ID token has expired");
        }
        return claims;
    }

    private static String decode(String part) {
        return new String(Base64.decode(part, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                StandardCharsets.UTF_8);
    }
}
