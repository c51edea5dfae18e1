/*
 * Holds one participant's live score as fields that are set and read one to one through matching
 * accessors.
 */
package com.TalviMex.android.examprep.model;

/**
 * A participant's live score in a challenge test.
 */
public class OpponentScore {

    private String userId;
    private String name;
    /**
     * attempted is a double, while the score is a string returned as text with no parsing; until
     * set they are 0.0 and null.
     */
    private double attempted;
    private String score;
    /**
     * A plain string that is null until setImage is called.
     */
    private String image;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public double getAttempted() {
        return attempted;
    }

    public String getScore() {
        return score;
    }

    public String getImage() {
        return image;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttempted(double attempted) {
        this.attempted = attempted;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
