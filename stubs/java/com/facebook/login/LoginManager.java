// Stand-in for the Facebook SDK's LoginManager, which cannot be had or reached here.
// logInWithReadPermissions() starts the login screen for a result (request code
// CallbackManagerImpl.LOGIN_REQUEST_CODE) with the permissions asked for in EXTRA_PERMISSIONS, and
// keeps them as the pending request. Whoever answers that intent (a test, in the system's place)
// plays the login screen: RESULT_OK with the account in the extras EXTRA_EMAIL (needed),
// EXTRA_NAME and EXTRA_USER_ID (optional: the name defaults to the email's local part, the id to
// a number derived from the email), or RESULT_CANCELED. The result, handed to the CallbackManager
// the callback was registered with, becomes an AccessToken for that account holding the asked-for
// permissions (made current), and onSuccess; a cancel gives onCancel, an answer without an email
// or without a pending request gives onError. Nothing is fixed: the app's own social_login
// request then carries it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;

public class LoginManager {

    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_USER_ID = "user_id";

    private static LoginManager instance;

    private LinkedHashSet<String> pendingPermissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        synchronized (this) {
            pendingPermissions = new LinkedHashSet<>(permissions);
        }
        Intent intent = new Intent().setClassName(activity, LOGIN_ACTIVITY)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        LinkedHashSet<String> permissions;
        synchronized (this) {
            permissions = pendingPermissions;
            pendingPermissions = null;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (permissions == null || email == null || email.trim().isEmpty()) {
            if (callback != null) {
                callback.onError(new FacebookException("Login failed: no account was given"));
            }
            return true;
        }
        email = email.trim();
        String userId = data.getStringExtra(EXTRA_USER_ID);
        if (userId == null || userId.trim().isEmpty()) {
            UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            userId = Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
        }
        String name = data.getStringExtra(EXTRA_NAME);
        if (name == null || name.trim().isEmpty()) {
            name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, permissions, name, email);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, name));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
