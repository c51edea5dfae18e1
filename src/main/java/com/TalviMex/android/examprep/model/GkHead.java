/*
 * Pairs a GK heading's id with its title. Both are plain strings that are null until their setters
 * run.
 */
package com.TalviMex.android.examprep.model;

/**
 * A heading of the GK updates.
 */
public class GkHead {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
