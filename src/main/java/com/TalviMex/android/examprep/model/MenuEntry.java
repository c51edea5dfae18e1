/*
 * Mutable description of one menu entry, made of a position and string fields for title, subtitle,
 * link, kind, code, color, badge and thumbnail, each with a getter and setter. No field is
 * validated or given a default, so unset strings read as null and the position reads as 0.
 */
package com.TalviMex.android.examprep.model;

public class MenuEntry {

    int position;
    String title;
    String link;
    String subtitle;
    String kind;
    String code;
    String color;
    String badge;
    String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBadge() {
        return badge;
    }

    public String getColor() {
        return color;
    }

    public String getKind() {
        return kind;
    }

    public String getCode() {
        return code;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Stores its thumb argument in the thumbnail field.
     */
    public void setThumbnail(String thumb) {
        this.thumbnail = thumb;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Discards the footer text; there is no footer field or getter.
     */
    public void setFooter(String footer) {
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
