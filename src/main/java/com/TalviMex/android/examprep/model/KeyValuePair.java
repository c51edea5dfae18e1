/*
 * Mutable pair of a string key and a string value, with no checks on either; both start null.
 */
package com.TalviMex.android.examprep.model;

public class KeyValuePair {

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
}
