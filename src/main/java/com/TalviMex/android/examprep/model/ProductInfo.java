/*
 * Plain holder for one product's id, name and content counts, filled through setters and read
 * through getters. Several getters come in pairs that read the same field, so a value set once is
 * seen under both names. Nothing is checked or derived and no constructor sets defaults, so an
 * unset string reads as null.
 */
package com.TalviMex.android.examprep.model;

import java.io.Serializable;

/**
 * A product of an exam level with its counts; counts not served stay 0. It travels in intents
 * and fragment arguments, so it is Serializable.
 */
public class ProductInfo implements Serializable {

    /**
     * Backs both getId and getProductId, so the two always return the same value.
     */
    private String id;
    /**
     * Backs both getName and getTitle, so any title shown for the product is this name.
     */
    private String name;
    private int totalAttempted;
    private int totalTests;
    private int testCount;
    private int pdfCount;
    private int videoCount;
    private int objectiveCount;
    private int subjectiveCount;
    private int objectiveTestType;
    private int subjectiveTestType;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    /**
     * Reads totalTests, the field setTotalTests fills, not testCount; for example setTotalTests(5)
     * with setTestCount(3) gives 5 here and 3 from getTestCount or getTests_count.
     */
    public int getOtherTests_count() {
        return totalTests;
    }

    public int getTestCount() {
        return testCount;
    }

    public int getTests_count() {
        return testCount;
    }

    public int getPdfCount() {
        return pdfCount;
    }

    public int getPdf_count() {
        return pdfCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getVideo_count() {
        return videoCount;
    }

    public int getObjective_count() {
        return objectiveCount;
    }

    public int getSubjective_count() {
        return subjectiveCount;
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

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public void setPdfCount(int pdfCount) {
        this.pdfCount = pdfCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setObjectiveCount(int objectiveCount) {
        this.objectiveCount = objectiveCount;
    }

    public void setSubjectiveCount(int subjectiveCount) {
        this.subjectiveCount = subjectiveCount;
    }

    public void setObjectiveTestType(int objectiveTestType) {
        this.objectiveTestType = objectiveTestType;
    }

    public void setSubjectiveTestType(int subjectiveTestType) {
        this.subjectiveTestType = subjectiveTestType;
    }
}
