/*
 * Holds a title, a name and a count; title and name start as empty strings and count at zero, so
 * the getters return those values until a setter is called.
 */
package com.TalviMex.android.examprep.model;

public class TitledCounter {

    private String title = "";
    private int count = 0;
    private String name = "";

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }
}
