// Stand-in for Firebase Auth's sign-in result, which cannot be had or reached here: the user who
// signed in.
package com.google.firebase.auth;

public final class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
