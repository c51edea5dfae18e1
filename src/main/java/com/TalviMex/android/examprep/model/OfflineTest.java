/*
 * Carries one downloaded test's row as fields filled by setters and read by getters under other
 * names: getQuestionCount returns totalQuestions, getDurationText returns time and getLanguageType
 * returns language.
 */
package com.TalviMex.android.examprep.model;

/**
 * A downloaded test, as stored in the local test table.
 */
public class OfflineTest {

    private String testId;
    private String testName;
    /**
     * The question count and the duration are strings, so they come back exactly as stored and are
     * not parsed.
     */
    private String totalQuestions;
    private String time;
    /**
     * isMock and language are ints, and both default to 0 when unset.
     */
    private int isMock;
    private int language;

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getQuestionCount() {
        return totalQuestions;
    }

    public String getDurationText() {
        return time;
    }

    public int getIsMock() {
        return isMock;
    }

    public int getLanguageType() {
        return language;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
