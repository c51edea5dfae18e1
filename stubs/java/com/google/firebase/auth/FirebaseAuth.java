// Stand-in for Firebase Auth, which cannot be had or reached here. Signing in with a phone
// credential from the PhoneAuthProvider stand-in succeeds with the account of that number: its
// uid is derived from the number alone, so one number always gives the same user, as a Firebase
// phone account does. Any other credential fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FirebaseAuth {

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        String number = ((PhoneAuthCredential) credential).phoneNumber;
        String uid = UUID.nameUUIDFromBytes(("phone:" + number).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
    }
}
