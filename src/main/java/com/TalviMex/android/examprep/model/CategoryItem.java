/*
 * Holds one test-generator category as an id, a name, the served JSON array of its sub categories
 * and a selection flag; each value goes in through its setter and comes back unchanged through its
 * getter, but no getter reads the selection flag.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

/**
 * A category of the test generator, with its sub categories as served.
 */
public class CategoryItem {

    private String id;
    private String name;
    /**
     * Starts as an empty array, so getSubCategoryData returns an empty array rather than null
     * until setSubCategoryData replaces it.
     */
    private JSONArray subCategoryData = new JSONArray();
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONArray getSubCategoryData() {
        return subCategoryData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubCategoryData(JSONArray subCategoryData) {
        this.subCategoryData = subCategoryData;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
