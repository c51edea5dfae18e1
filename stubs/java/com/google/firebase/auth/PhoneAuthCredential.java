// Stand-in for Firebase Auth's phone credential, which cannot be had or reached here: proof that
// a phone number was verified (made by the PhoneAuthProvider stand-in).
package com.google.firebase.auth;

public final class PhoneAuthCredential extends AuthCredential {

    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
