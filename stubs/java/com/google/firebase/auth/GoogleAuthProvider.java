// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth is not served here); not
// the real library. Wraps a Google ID token (and optional access token) in an AuthCredential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // This gives a plain AuthCredential, while the library gives its GoogleAuthCredential
        // subclass.
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }
}
