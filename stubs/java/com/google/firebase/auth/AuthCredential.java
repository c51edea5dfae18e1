// Stand-in for Firebase Auth's credential type, which cannot be had or reached here.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }
}
