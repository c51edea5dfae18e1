/*
 * Stores one played challenge in plain fields, and several getters read one field under two names:
 * getChallengeId and getPlayAgainChallengeId both return challengeId, getTestName and getTopicName
 * both return testName, and getOpponents and getSameOpponents both return challengers. getResult
 * returns the rank and getStatus returns the play-again value.
 */
package com.TalviMex.android.examprep.model;

/**
 * A played challenge. The result is the rank (1 = won), the status is the play-again flag, and
 * the opponents are the challengers as served. No setter holds the url.
 */
public class ChallengeHistoryItem {

    private String challengeId;
    private String testId;
    private String testName;
    private String testTakenId;
    /**
     * Stays 0 if setRank is never called, which is different from the rank 1.
     */
    private int rank;
    /**
     * Kept as one string. Neither getter splits it or copies it, so both return the same
     * reference.
     */
    private String challengers;
    private String date;
    /**
     * An int flag that getStatus reads back. It defaults to 0 when unset.
     */
    private int playAgain;
    private String categoryId;
    private String categoryName;
    /**
     * There is no setter and no initializer, so getUrl returns null for objects filled only
     * through the setters shown.
     */
    private String url;

    public String getChallengeId() {
        return challengeId;
    }

    public String getPlayAgainChallengeId() {
        return challengeId;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getTopicName() {
        return testName;
    }

    public String getTestTakenId() {
        return testTakenId;
    }

    public int getResult() {
        return rank;
    }

    public String getOpponents() {
        return challengers;
    }

    public String getSameOpponents() {
        return challengers;
    }

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return playAgain;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUrl() {
        return url;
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

    public void setTestTakenId(String testTakenId) {
        this.testTakenId = testTakenId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setChallengers(String challengers) {
        this.challengers = challengers;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPlayAgain(int playAgain) {
        this.playAgain = playAgain;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
