/*
 * Holds a title and a count, each with a getter and setter.
 */
package com.TalviMex.android.examprep.model;

public class SummaryItem {

    String title;
    int count;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Discards the note; there is no note field or getter.
     */
    public void setNote(String note) {

    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
