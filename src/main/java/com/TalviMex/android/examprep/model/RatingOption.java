/*
 * Keeps one option's id, text, rating level, score, mock flag and checked state; the two text
 * setters share one field, as do the two checked setters.
 */
package com.TalviMex.android.examprep.model;

/**
 * A feedback option for a rating level. Its title is the text shown on its check box.
 */
public class RatingOption {

    private int id;
    private String text;
    private int rating;
    private int score;
    private int isMock;
    /**
     * Starts false, so an option stays unchecked until setChecked or setSelected is called.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Writes the same field as setText, so getText returns whichever of the two was called last.
     */
    public void setTitle(String text) {
        this.text = text;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean checked) {
        this.checked = checked;
    }
}
