package com.TalviMex.android.examprep.model;

/**
 * A note (PDF) or a video of a product. Unlocked 0 means locked. Link and author name are
 * optional in the answer, so they start empty.
 */
public class TestItem2 {

    private String id;
    private String name;
    private int unlocked;
    private String link = "";
    private String authorName = "";

    public String getTitle() {
        return name;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public int getAccessStatus() {
        return unlocked;
    }

    public int getPdfFlag() {
        return unlocked;
    }

    public String getLink() {
        return link;
    }

    public String getPdfLink() {
        return link;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
