package com.TalviMex.android.examprep.model;

/**
 * One row of the time-wise analysis. The row shows the time as its result, and saved (0 taken,
 * 1 saved) as its status.
 */
public class AnalysisItem {

    private int questionNumber;
    private String topicName;
    private String time;
    private int saved;

    public int getQuestionNo() {
        return questionNumber;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getResult() {
        return time;
    }

    public int getStatus() {
        return saved;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }
}
