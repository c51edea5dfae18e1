// Stand-in for Twitter Kit's user session, which cannot be had or reached here: the account a
// login answered with. Besides the real session's user id and name it keeps the account's email,
// which the real kit fetches from Twitter's servers with AccountService.verifyCredentials().
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String userName;
    private final String email;

    public TwitterSession(long userId, String userName, String email) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** Stand-in only: the account's email, as verifyCredentials(.., .., true) reports it. */
    public String getEmail() {
        return email;
    }
}
