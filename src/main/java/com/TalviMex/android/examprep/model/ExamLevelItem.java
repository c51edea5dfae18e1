/*
 * Holds one exam level's id, its name and two counts, all set through setters; getName and
 * getLevelName both return the same name field.
 */
package com.TalviMex.android.examprep.model;

/**
 * An exam level with its test and attempt counts.
 */
public class ExamLevelItem {

    private String id;
    private String name;
    /**
     * Both counts are ints that stay 0 until they are set, so a level with no data reads as zero
     * tests and zero attempts.
     */
    private int totalAttempted;
    private int totalTests;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevelName() {
        return name;
    }

    public int getAttemptCount() {
        return totalAttempted;
    }

    public int getTestCount() {
        return totalTests;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalAttempted(int totalAttempted) {
        this.totalAttempted = totalAttempted;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }
}
