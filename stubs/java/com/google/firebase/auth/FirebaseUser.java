// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here); not the
// real library. A signed-in user, built by FirebaseAuth from the claims of the ID token it accepted.
package com.google.firebase.auth;

public class FirebaseUser {

    /**
     * Fixed at construction, unlike the library's abstract FirebaseUser, whose display name can
     * change through updateProfile.
     */
    private final String displayName;

    FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    // the token's "name" claim; null when it has none
    public String getDisplayName() {
        return displayName;
    }
}
