package com.TalviMex.android.examprep.model;

/**
 * A row of the GK updates: a heading row holds only its head, a topic row holds its post and
 * its heading's title. Its name is the title.
 */
public class Subject {

    private GkHead head;
    private String headTitle;
    private String id;
    private String postId;
    private String title;
    private String date;

    public GkHead getHead() {
        return head;
    }

    public GkHead getHeading() {
        return head;
    }

    public String getId() {
        return id;
    }

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public void setHead(GkHead head) {
        this.head = head;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
