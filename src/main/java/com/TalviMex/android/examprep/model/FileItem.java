/*
 * Holds one file's name, MIME type, path, content Uri and a flagged state, each set and read
 * separately; nothing keeps path and uri consistent.
 */
package com.TalviMex.android.examprep.model;

import android.net.Uri;

public class FileItem {

    String name;
    String mime;
    String path;
    Uri uri;
    boolean flagged;

    public boolean isFlagged() {
        return flagged;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getMime() {
        return mime;
    }

    /**
     * The parameter named selected sets the flagged field, which isFlagged reads back.
     */
    public void setFlagged(boolean selected) {
        this.flagged = selected;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }
}
