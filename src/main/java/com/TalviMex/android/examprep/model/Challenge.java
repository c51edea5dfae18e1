/*
 * Carries one challenge as plain fields set one at a time by setters and read by getters whose
 * names differ from the fields: getId returns challengeId, getHostName returns hostedName,
 * getCategoryName returns catName, getQuestionCount returns questions and getDuration returns
 * time. The hostedId field is written by setHostedId but no getter reads it.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

/**
 * An upcoming (hosted) challenge. Its id is the challenge id; the duration is the time as served.
 */
public class Challenge {

    private String challengeId;
    private String testId;
    private String testName;
    private String hostedId;
    private String hostedName;
    private String catId;
    private String catName;
    private int questions;
    /**
     * The duration is kept as the served text and is not parsed, so getDuration returns exactly
     * the string that was set, or null if setTime was never called.
     */
    private String time;
    /**
     * getTags returns this same array object, so changes made through the returned array show up
     * here; it stays null until setTags is called.
     */
    private JSONArray tags;

    public String getId() {
        return challengeId;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getHostName() {
        return hostedName;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return catName;
    }

    public int getQuestionCount() {
        return questions;
    }

    public String getDuration() {
        return time;
    }

    public JSONArray getTags() {
        return tags;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setHostedId(String hostedId) {
        this.hostedId = hostedId;
    }

    public void setHostedName(String hostedName) {
        this.hostedName = hostedName;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setQuestions(int questions) {
        this.questions = questions;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTags(JSONArray tags) {
        this.tags = tags;
    }
}
