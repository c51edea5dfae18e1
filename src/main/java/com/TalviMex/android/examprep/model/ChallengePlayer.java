/*
 * Holds one waiting-room player as fields set by setters and read by getters; getImage returns
 * imageUrl and isRejectable returns acceptPending. The challenger field is written by
 * setChallenger but no getter reads it.
 */
package com.TalviMex.android.examprep.model;

/**
 * A player in the challenge waiting room. A player whose accept is pending can be rejected.
 */
public class ChallengePlayer {

    private String userId;
    private String name;
    private String challenger;
    /**
     * An int returned unchanged by getStatus; it is 0 until set.
     */
    private int status;
    private String imageUrl;
    /**
     * Defaults to false, so a player is not rejectable until setAcceptPending(true) is called.
     */
    private boolean acceptPending;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getImage() {
        return imageUrl;
    }

    public boolean isRejectable() {
        return acceptPending;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChallenger(String challenger) {
        this.challenger = challenger;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAcceptPending(boolean acceptPending) {
        this.acceptPending = acceptPending;
    }
}
