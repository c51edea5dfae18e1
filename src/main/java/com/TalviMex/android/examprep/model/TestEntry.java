/*
 * Holds one generated test's server values plus its local download and button state. Most getters
 * return a field unchanged under another name, e.g. getPlatformType returns handle and
 * getAccessStatus returns unlocked. Download visibility is stored inverted in downloaded, so both
 * isDownloadVisible and setDownloadVisible flip it.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

/**
 * A generated test of the test generator. Unlocked 0 means locked, attempted 1 means submitted,
 * handle 1 means the test is played in the app (anything else opens the web platform), and
 * genSimilar 1 offers a similar test. The categories are those the test was generated from. A
 * test that is not downloaded shows its download icon; the action button shows unless a download
 * hides it.
 */
public class TestEntry {

    private String testId;
    private String takenId;
    private String name;
    private int testType;
    private String time;
    private String genDate;
    private String questions;
    private int attempted;
    private int handle;
    private String date;
    private int playAsChallenge;
    private int sectionCount;
    private int unlocked;
    private String buttonText;
    private int genSimilar;
    private String challengeId;
    /**
     * Stored as the reference passed to setGenCategories, and getCategories hands back that same
     * JSONArray, so a change made through either side is seen by the other.
     */
    private JSONArray genCategories;
    /**
     * Starts false, so a new entry reports its download icon visible until setDownloaded(true) or
     * setDownloadVisible(false) is called.
     */
    private boolean downloaded;
    private boolean downloading;
    /**
     * Starts true so the action button shows by default; only setActionVisible changes it.
     */
    private boolean actionVisible = true;
    private int progress;
    private int isMock;
    private int language;
    private int isHeader;
    private String webLink;

    public String getTestId() {
        return testId;
    }

    public String getTestTakenId() {
        return takenId;
    }

    public String getTestName() {
        return name;
    }

    public String getTotalTime() {
        return time;
    }

    public String getQuestionCount() {
        return questions;
    }

    /**
     * Returns the raw attempted value, so callers compare it with 1 themselves.
     */
    public int getAttemptStatus() {
        return attempted;
    }

    /**
     * Returns handle unchanged; the choice between in-app play and the web platform is left to
     * callers comparing it with 1.
     */
    public int getPlatformType() {
        return handle;
    }

    public String getDate() {
        return date;
    }

    public int getChallengeType() {
        return playAsChallenge;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public int getAccessStatus() {
        return unlocked;
    }

    public int getSimilarFlag() {
        return genSimilar;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public JSONArray getCategories() {
        return genCategories;
    }

    /**
     * Derived, not stored: true exactly when downloaded is false, so after setDownloaded(true)
     * this returns false.
     */
    public boolean isDownloadVisible() {
        return !downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isActionVisible() {
        return actionVisible;
    }

    /**
     * Whatever setProgress last stored; no range is enforced here.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * No setter in this class writes isMock, language, isHeader or webLink, so this getter and the
     * three after it return 0 or null.
     */
    public int getIsMock() {
        return isMock;
    }

    public int getLanguage() {
        return language;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTakenId(String takenId) {
        this.takenId = takenId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setGenDate(String genDate) {
        this.genDate = genDate;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Writes the same buttonText as setButtonText, so the later of the two calls wins.
     */
    public void setStatus(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setGenSimilar(int genSimilar) {
        this.genSimilar = genSimilar;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setGenCategories(JSONArray genCategories) {
        this.genCategories = genCategories;
    }

    /**
     * setDownloadVisible writes this same field with the opposite sense, so setDownloaded(true)
     * and setDownloadVisible(false) leave identical state.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Showing the download icon means the test is not downloaded yet.
     */
    public void setDownloadVisible(boolean visible) {
        this.downloaded = !visible;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
