/*
 * Mutable settings for a test: label, comment and description text, grid rows and columns, weight,
 * score bounds, duration, subject, chapter, topic, difficulty, author, language, note and an
 * active flag. Subject, chapter, topic, author and language start as empty strings, while the
 * other strings start null. Nothing checks that minScore stays at or below maxScore or that the
 * counts are positive.
 */
package com.TalviMex.android.examprep.model;

public class TestConfig {

    String label;
    String comment;
    private String description;
    int rows;
    int columns;
    private int weight;
    int minScore;
    int maxScore;
    int duration;
    /**
     * These five strings default to empty, so their getters return an empty string, not null,
     * before any setter runs.
     */
    private String subject = "";
    private String chapter = "";
    private String topic = "";
    /**
     * difficulty has no initializer, so it reads null until setDifficulty is called.
     */
    private String difficulty;
    private String author = "";
    private String language = "";
    String note;
    private boolean active;


    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Unlike the other setters, it returns the topic it just stored, so a call can be used inline
     * as a value.
     */
    public String setTopic(String topic) {
        this.topic = topic;
        return topic;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Discards the tag; no field keeps it.
     */
    public void setTag(String tag) {
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getComment() {
        return comment;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getWeight() {
        return weight;
    }

    public int getColumns() {
        return columns;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public int getRows() {
        return rows;
    }

    public int getMinScore() {
        return minScore;
    }

    public int getDuration() {
        return duration;
    }

    public String getChapter() {
        return chapter;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubject() {
        return subject;
    }

    public String getTopic() {
        return topic;
    }

    public String getNote() {
        return note;
    }

    public String getLanguage() {
        return language;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public boolean isActive() {
        return active;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Ignores its argument; there is no width field, and rows and columns are set separately.
     */
    public void setWidth(int i) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
