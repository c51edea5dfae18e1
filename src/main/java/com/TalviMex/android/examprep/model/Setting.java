/*
 * Mutable key and value pair of strings, with a setTag that accepts a tag but stores nothing.
 */
package com.TalviMex.android.examprep.model;

public class Setting {

    String key;
    String value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * No tag field exists, so nothing can read the tag back.
     */
    public void setTag(String tag) {

    }
}
