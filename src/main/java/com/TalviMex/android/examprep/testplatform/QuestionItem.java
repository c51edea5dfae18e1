/*
 * Holds one question's title, status text, icon resource id and its flagged, reviewed and wrong
 * values, which the list and grid adapters read to draw a row or a cell.
 */
package com.TalviMex.android.examprep.testplatform;

public class QuestionItem {
    private String status;
    private int iconResId;
    private String title;
    int flagged;
    int reviewed;
    int wrong;

    /**
     * Title and status start empty rather than null because the adapters call replaceAll, contains
     * and fromHtml on them. The three int markers default to 0, and the grid adapter treats only 1
     * as set.
     */
    public QuestionItem() {
        this.title = "";
        this.status = "";
        this.iconResId = 0;
    }

    public String getStatus() {
        return this.status;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public int getFlagged() {
        return this.flagged;
    }

    public int getReviewed() {
        return this.reviewed;
    }

    //Get wrong
    public int getWrong() {
        return this.wrong;
    }

    public String getTitle() {
        return this.title;
    }

    //Set status
    public void setStatus(String sts) {
        this.status = sts;
    }

    //Set icon resource
    public void setIconResId(int icon) {
        this.iconResId = icon;
    }

    public void setFlagged(int flag) {
        this.flagged = flag;
    }

    public void setReviewed(int review) {
        this.reviewed = review;
    }

    //Set wrong
    public void setWrong(int wng) {
        this.wrong = wng;
    }

    // position is not stored
    public void setPosition(int position) {
    }

    // index is not stored
    public void setIndex(int idx) {
    }

    //Set title
    public void setTitle(String t) {
        this.title = t;
    }
}
