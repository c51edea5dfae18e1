/*
 * Holds one test row's server values plus its local download and button state. Most fields are
 * read through two getter names, and several are written by two or three setters that share one
 * field, so the last setter called wins. The challenge flag is the one value derived instead of
 * stored: it comes from whether a challenge id is set. Download visibility is kept inverted in
 * downloaded, which setDownloaded, setDownloadVisible and setPending all write.
 */
package com.TalviMex.android.examprep.model;

/**
 * A test of a product's test list. Unlocked 0 means locked, attempted 1 means submitted, handle 1
 * means the test is played in the app (anything else opens the web platform), and offlineOnline
 * "1" marks an online test. A test that is not downloaded shows its download button; the action
 * button shows unless a download hides it.
 */
public class TestItem {

    private String testId;
    private String testName;
    private String testTakenId;
    private int unlocked;
    /**
     * Read back through both getTotalTime and getDurationSeconds; no unit conversion happens
     * between the two names.
     */
    private int totalTime;
    private int isMock;
    private int lang;
    /**
     * Stored as an int; isHeader() turns it into a boolean that is true only for exactly 1, so a
     * value such as 2 reads as false there while getIsHeader still returns 2.
     */
    private int isHeader;
    private String analysisLink;
    private String date;
    private int sectionCount;
    private int playAsChallenge;
    private boolean paused;
    private boolean cancelled;
    /**
     * A string, so the text "1" and other spellings are distinct values; getAddOnCategory and
     * getRowType both return it exactly as set.
     */
    private String offlineOnline;
    private String link;
    private String buttonText;
    private int progress;
    /**
     * Drives getIsChallenge: null gives 0, and an id with at least one character, even a space,
     * gives 1.
     */
    private String challengeId;
    private int attempted;
    private int numQuestions;
    private int handle;
    private boolean downloaded;
    private boolean downloading;
    /**
     * Starts true so the action button shows by default; setReady and setButtonVisible both write
     * it.
     */
    private boolean actionVisible = true;

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getName() {
        return testName;
    }

    /**
     * This getter and getTTakenId differ only in letter case and both return testTakenId.
     */
    public String getTtakenId() {
        return testTakenId;
    }

    public String getTTakenId() {
        return testTakenId;
    }

    /**
     * unlocked is also read by getAccessLevel, so both names report the same access value.
     */
    public int getSubscriptionStatus() {
        return unlocked;
    }

    public int getAccessLevel() {
        return unlocked;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getDurationSeconds() {
        return totalTime;
    }

    public int getIsMock() {
        return isMock;
    }

    public int getMockFlag() {
        return isMock;
    }

    public int getLanguage() {
        return lang;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public boolean isHeader() {
        return isHeader == 1;
    }

    public String getWebLink() {
        return analysisLink;
    }

    public String getDate() {
        return date;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    /** 1 when the row is a challenge attempt (it carries a challenge id), whose result is a score card. */
    public int getIsChallenge() {
        // The null check comes first, so isEmpty is never called on null; for example
        // setChallengeId("c1") gives 1 and setChallengeId(null) gives 0.
        return challengeId == null || challengeId.isEmpty() ? 0 : 1;
    }

    /**
     * Delegates, so it always matches getIsChallenge.
     */
    public int getChallengeFlag() {
        return getIsChallenge();
    }

    public String getAddOnCategory() {
        return offlineOnline;
    }

    public String getRowType() {
        return offlineOnline;
    }

    public String getLink() {
        return link;
    }

    public String getDownload() {
        return buttonText;
    }

    public String getActionText() {
        return buttonText;
    }

    public int getProgress() {
        return progress;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getStatus() {
        return attempted;
    }

    public int getQuestionCount() {
        return numQuestions;
    }

    /**
     * Returns handle, not a separate type field; setHandle(1) gives 1 here.
     */
    public int getTestType() {
        return handle;
    }

    /**
     * Like isDownloadButtonVisible, this is derived from downloaded, so the two always agree.
     */
    public boolean isDownloadVisible() {
        return !downloaded;
    }

    public boolean isDownloadButtonVisible() {
        return !downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isInProgress() {
        return downloading;
    }

    public boolean isActionVisible() {
        return actionVisible;
    }

    public boolean isButtonVisible() {
        return actionVisible;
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

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public void setAnalysisLink(String analysisLink) {
        this.analysisLink = analysisLink;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setOfflineOnline(String offlineOnline) {
        this.offlineOnline = offlineOnline;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDownload(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setActionText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDownloadProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Shares the field with setDownloadProgress; either call replaces the other's value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public void setNumQuestions(int numQuestions) {
        this.numQuestions = numQuestions;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    /**
     * downloaded has three writers: setDownloaded(true), setDownloadVisible(false) and
     * setPending(false) all leave the download button hidden.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Showing the download button means the test is not downloaded yet.
     */
    public void setDownloadVisible(boolean visible) {
        this.downloaded = !visible;
    }

    /**
     * pending true stores downloaded false, so isDownloadVisible returns true afterwards.
     */
    public void setPending(boolean pending) {
        this.downloaded = !pending;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setInProgress(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * setReady(false) hides the action button exactly as setButtonVisible(false) does.
     */
    public void setReady(boolean ready) {
        this.actionVisible = ready;
    }

    public void setButtonVisible(boolean visible) {
        this.actionVisible = visible;
    }
}
