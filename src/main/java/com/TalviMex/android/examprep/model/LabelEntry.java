/*
 * Mutable holder for a code, label, title and summary string, each with a getter and setter; all
 * start null.
 */
package com.TalviMex.android.examprep.model;

public class LabelEntry {
    String code;
    String label;
    String title;
    String summary;

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts an icon but stores nothing; no field or getter exists for it.
     */
    public void setIcon(String icon) {

    }

    public void setLabel(String label) {
        this.label = label;
    }
}
