/*
 * Holds one user who can be challenged, with several accessor names bound to one field: getUserId,
 * getId and getUid all read userId, which setUserId or setUid writes. setImageUrl and setImage
 * both write imageUrl, and setChecked and setSelected both write checked.
 */
package com.TalviMex.android.examprep.model;

/**
 * A user who can be challenged. The uid and the user id are the same id; checked marks a
 * selected opponent.
 */
public class Opponent {

    private String userId;
    private String name;
    private int status;
    private String imageUrl;
    /**
     * Starts false, so a new opponent is unselected until setChecked(true) or setSelected(true) is
     * called; isChecked reads whatever either setter left.
     */
    private boolean checked;
    /**
     * getSuccessRate returns the double exactly as it was set, with no rounding or range check; it
     * is 0.0 until set.
     */
    private double success;
    private int level;

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public String getUid() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public double getSuccessRate() {
        return success;
    }

    public int getLevel() {
        return level;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUid(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean checked) {
        this.checked = checked;
    }

    public void setSuccess(double success) {
        this.success = success;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
