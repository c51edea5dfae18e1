package com.TalviMex.android.examprep.model;

/**
 * A category tag of a product.
 */
public class Category {

    private String name;
    private String catId;

    public void setName(String name) {
        this.name = name;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
}
