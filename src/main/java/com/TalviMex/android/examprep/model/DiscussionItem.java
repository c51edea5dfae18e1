/*
 * Keeps one discussion as string fields filled by setters. Only five fields have getters:
 * getDiscussionId, getTopic, getLink, getDescription and getTotalPosts read id, title, share,
 * description and totalPosts. The date, the url and the five user fields are written but never
 * read here.
 */
package com.TalviMex.android.examprep.model;

/**
 * A discussion forum. Its topic is the title, and the shared link is the share address.
 */
public class DiscussionItem {

    private String id;
    private String title;
    private String share;
    private String description;
    /**
     * The post count is kept as a string, so getTotalPosts does no numeric check and returns null
     * when the count is unset.
     */
    private String totalPosts;
    private String date;
    private String url;
    /**
     * The user name, id, image, date and reply have only setters, so this class gives no way to
     * read them back.
     */
    private String userName;
    private String userId;
    private String userImage;
    private String userDate;
    private String userReply;

    public String getDiscussionId() {
        return id;
    }

    public String getTopic() {
        return title;
    }

    public String getLink() {
        return share;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalPosts() {
        return totalPosts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTotalPosts(String totalPosts) {
        this.totalPosts = totalPosts;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserDate(String userDate) {
        this.userDate = userDate;
    }

    public void setUserReply(String userReply) {
        this.userReply = userReply;
    }
}
