// Stand-in for the Facebook SDK's access token, which cannot be had or reached here. The login
// stand-in makes one for the account the login screen answered with: the user's id, the
// permissions the app asked for, and (for the Graph stand-in) the account's name and email.
// Setting the current token tells the started AccessTokenTrackers.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    final String name;
    final String email;

    public AccessToken(String token, String userId, Set<String> permissions, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        AccessTokenTracker.notifyChanged(old, accessToken);
    }
}
