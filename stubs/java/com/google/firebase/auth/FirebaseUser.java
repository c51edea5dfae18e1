// Stand-in for Firebase Auth's user, which cannot be had or reached here: the account signed in
// with a credential.
package com.google.firebase.auth;

public final class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
