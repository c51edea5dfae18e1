/*
 * Holds one notification as strings set by setters, with pairs of accessors sharing a field:
 * getNotificationId and getId both return notificationId, getReadStatus and getStatus both return
 * readStatus, and setReadStatus and setRead both write it. getDescription returns message and
 * getDate returns formattedDate.
 */
package com.TalviMex.android.examprep.model;

/**
 * A notification. Its read status is "0" until read; the date shown is the formatted one, and
 * json keeps the whole notification as served.
 */
public class NotificationItem {

    private String notificationId;
    private String title;
    private String message;
    /**
     * Kept as a string, so a status test has to compare text, such as equals("0"), not an int. It
     * is null until one of its two setters runs.
     */
    private String readStatus;
    /**
     * Set by setNotificationType, but no getter returns it.
     */
    private String notificationType;
    /**
     * curDate and formattedDate are separate fields, and getCurDate and getDate read them without
     * converting one into the other.
     */
    private String curDate;
    private String formattedDate;
    private String json;

    public String getNotificationId() {
        return notificationId;
    }

    public String getId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return message;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getStatus() {
        return readStatus;
    }

    public String getCurDate() {
        return curDate;
    }

    public String getDate() {
        return formattedDate;
    }

    public String getJson() {
        return json;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setRead(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
