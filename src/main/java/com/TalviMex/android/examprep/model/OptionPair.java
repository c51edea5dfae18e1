/*
 * Mutable grouping of four strings, label, hint, value and key, each with a getter and setter, no
 * validation, and null until set.
 */
package com.TalviMex.android.examprep.model;

public class OptionPair {

    String label;
    String hint;
    String value;
    String key;

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
