/*
 * Keeps a section's values as strings without parsing them, so callers get them back exactly as
 * set and must convert any value they compute with.
 */
package com.TalviMex.android.examprep.model;

/**
 * One section of the section-wise analysis, with its values as served.
 */
public class SectionInfo {

    /**
     * Read back through getSectionName.
     */
    private String name;
    private String number;
    private String attempted;
    private String correct;
    private String score;
    private String timeTaken;
    private String totalQuestions;

    public String getSectionName() {
        return name;
    }

    public String getAttempted() {
        return attempted;
    }

    public String getCorrect() {
        return correct;
    }

    public String getScore() {
        return score;
    }

    /**
     * Returns the value given to setTotalQuestions, not a sum of attempted and correct.
     */
    public String getTotal() {
        return totalQuestions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAttempted(String attempted) {
        this.attempted = attempted;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }
}
