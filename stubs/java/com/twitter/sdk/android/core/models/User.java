// Stand-in for Twitter Kit's user model, which cannot be had or reached here: the account
// AccountService.verifyCredentials() reports.
package com.twitter.sdk.android.core.models;

public class User {

    public final String email;
    public final long id;
    public final String name;
    public final boolean verified;

    public User(String email, long id, String name, boolean verified) {
        this.email = email;
        this.id = id;
        this.name = name;
        this.verified = verified;
    }
}
