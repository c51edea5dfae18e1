/*
 * Mutable option entry with a key, name, description, type and position, plus a selected flag that
 * starts false.
 */
package com.TalviMex.android.examprep.model;

public class OptionItem {

    String key;
    String description;
    String name;
    int position;
    String type;
    /**
     * The only private field; the others are package-private, so same-package code can also assign
     * them directly.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The parameter selection sets the selected flag that isSelected reads.
     */
    public void setSelected(boolean selection) {
        this.selected = selection;
    }
}
