/*
 * Mutable record of one quiz question. It keeps subject, topic, chapter, difficulty, type, hint,
 * explanation, solution, reference, image and audio links, four option texts and the correct
 * answer, all as strings. Each stored field has a setter and a getter, while several more setters
 * accept values but keep nothing. correctAnswer is a plain string, and nothing here ties it to one
 * of the four options.
 */
package com.TalviMex.android.examprep.model;

public class QuizQuestion {

    String subject;
    String topic;
    String chapter;
    String difficulty;
    String explanation;
    String solution;
    String reference;
    String questionType;
    String hint;
    String imageUrl;
    String audioUrl;
    String optionOne;
    String optionTwo;
    String optionThree;
    String optionFour;
    String correctAnswer;

    public void setExplanation(String explain) {
        this.explanation = explain;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    /**
     * Discards the source; no field keeps it.
     */
    public void setSource(String source) {
    }

    /**
     * Discards the note; no field keeps it.
     */
    public void setNote(String note) {
    }

    /**
     * Discards the tag; no field keeps it.
     */
    public void setTag(String tag) {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setOptionThree(String optionThree) {
        this.optionThree = optionThree;
    }

    /**
     * No video field exists, so the link passed in is dropped; only the image and audio links are
     * kept.
     */
    public void setVideoUrl(String videoUrl) {
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Discards the link; no field keeps it.
     */
    public void setLink(String link) {
    }

    /**
     * Discards the caption; no field keeps it.
     */
    public void setCaption(String caption) {
    }

    /**
     * Discards the credit; no field keeps it.
     */
    public void setCredit(String credit) {
    }

    /**
     * Discards the media value; no field keeps it.
     */
    public void setMedia(String media) {

    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getOptionFour() {
        return optionFour;
    }

    public String getOptionOne() {
        return optionOne;
    }

    public String getOptionTwo() {
        return optionTwo;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReference() {
        return reference;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getHint() {
        return hint;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getSolution() {
        return solution;
    }

    public String getSubject() {
        return subject;
    }

    public String getOptionThree() {
        return optionThree;
    }

    public String getTopic() {
        return topic;
    }

    public String getChapter() {
        return chapter;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setOptionFour(String optionFour) {
        this.optionFour = optionFour;
    }

    public void setOptionOne(String optionOne) {
        this.optionOne = optionOne;
    }

    public void setOptionTwo(String optionTwo) {
        this.optionTwo = optionTwo;
    }

    public void setAudioUrl(String audioLink) {
        this.audioUrl = audioLink;
    }

    public void setImageUrl(String imageurl) {
        this.imageUrl = imageurl;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setQuestionType(String type) {
        this.questionType = type;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
