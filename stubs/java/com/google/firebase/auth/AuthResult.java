// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served here); not the real
// library. The outcome of a successful sign-in: the user now signed in.
package com.google.firebase.auth;

/**
 * Lacks Firebase's getAdditionalUserInfo, getCredential.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
