// Stand-in for Firebase's base exception, which cannot be had or reached here.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
