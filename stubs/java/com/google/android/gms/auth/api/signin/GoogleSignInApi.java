// Stand-in for Google sign-in (Auth.GoogleSignInApi), which cannot be had or reached here.
// getSignInIntent() makes the intent the app starts for a result; it names what the app asked for
// (the client's GoogleSignInOptions) and is kept as the pending request. The account screen is
// played by whoever answers that intent (a test, in the system's place): its result intent names
// the account chosen in the extras EXTRA_EMAIL (needed), EXTRA_DISPLAY_NAME and EXTRA_ID (both
// optional: the name defaults to the email's local part, the id to a number derived from the
// email). getSignInResultFromIntent() turns that into an account holding what the pending request
// asked for (the email only after requestEmail()), or a failed result when no request is pending
// or no email was given. Nothing is fixed: the app's own social_login request then carries it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_REQUEST_PROFILE = "request_profile";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ID = "id";

    private GoogleSignInOptions pending;

    public synchronized Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        pending = options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(ACTION_SIGN_IN)
                .setPackage(client.getContext().getPackageName())
                .putExtra(EXTRA_REQUEST_EMAIL, pending.email)
                .putExtra(EXTRA_REQUEST_PROFILE, pending.profile);
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInOptions options = pending;
        pending = null;
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (options == null || email == null || email.trim().isEmpty()) {
            return new GoogleSignInResult(null);
        }
        email = email.trim();
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null || id.trim().isEmpty()) {
            UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            id = Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
        }
        String name = data.getStringExtra(EXTRA_DISPLAY_NAME);
        if (name == null || name.trim().isEmpty()) {
            name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id,
                options.email ? email : null, options.profile ? name : null));
    }
}
