/*
 * Holds one discussion post, and pairs of getters read one field under two names: getQuestionData
 * and getTopic return question, getUserName and getResponderName return userName, getUserImage and
 * getImagePath return userImage, and getAnswerCount and getCommentCount return answerCount. The
 * userId, name, count and posterId fields are written by setters, but no getter reads them.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONObject;

/**
 * A post of a discussion: the question, its poster (user name and image) and its answer count.
 * Options stay null for a post without options.
 */
public class Post {

    private String postId;
    /**
     * An int that stays 0 until setType is called.
     */
    private int type;
    private String question;
    private String questionImage;
    private String userName;
    private String userImage;
    /**
     * A boxed Integer, so it is null until set, and unboxing it to int while unset throws
     * NullPointerException. Both count getters return it as an Integer.
     */
    private Integer answerCount;
    private String date;
    /**
     * getOptions returns the stored JSONObject itself. It is null for a post whose options were
     * never set.
     */
    private JSONObject options;
    private String userId;
    private String name;
    /**
     * count is a string kept apart from answerCount, so setting one does not change the other.
     */
    private String count;
    private String posterId;

    public String getPostId() {
        return postId;
    }

    public int getType() {
        return type;
    }

    public String getQuestionData() {
        return question;
    }

    public String getTopic() {
        return question;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getResponderName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getImagePath() {
        return userImage;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public Integer getCommentCount() {
        return answerCount;
    }

    public String getDate() {
        return date;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }
}
