// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served here); not the
// real library. Holds what a provider's getCredential was given, for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

/**
 * Lacks getProvider, unlike Firebase's AuthCredential.
 */
public class AuthCredential {

    final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
