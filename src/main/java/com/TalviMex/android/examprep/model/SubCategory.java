/*
 * Pairs an int id with a name, set and read without checks; unset values read as 0 and null.
 */
package com.TalviMex.android.examprep.model;

/**
 * A sub category of an exam level.
 */
public class SubCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
