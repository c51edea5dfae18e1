/*
 * Plain mutable record of a candidate's contact details, scores and test metadata, each field
 * exposed by a getter and setter. notes, remarks, categoryName and date start as empty strings
 * instead of null, and the numeric fields start at 0. The second group of fields is private, so
 * unlike the first group it is reachable only through the accessors.
 */
package com.TalviMex.android.examprep.model;

public class CandidateRecord {

    String address;
    String city;
    int score;
    int age;
    int rank;
    String email;
    /**
     * Empty by default, so getNotes and getRemarks return an empty string until a setter runs.
     */
    String notes = "";
    String name;
    int attempts;
    int duration;
    String remarks = "";
    String phone;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getScore() {
        return score;
    }

    public int getAge() {
        return age;
    }

    public int getRank() {
        return rank;
    }

    public String getEmail() {
        return email;
    }

    public String getNotes() {
        return notes;
    }

    public String getName() {
        return name;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getDuration() {
        return duration;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private int sectionCount;
    private String categoryName = "";
    /**
     * lang is an int code, and nothing here limits its range.
     */
    private int lang;
    /**
     * Held as an int instead of a boolean, and this class places no limit on its values.
     */
    private int isMock;
    /**
     * Kept as free text, with no date format checked.
     */
    private String date = "";

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
