/*
 * Stores one bought product as fields filled by setters, and getters read only some of them, under
 * other names: getPackName returns name and getValidDate returns expiryDate. The price, the
 * details and the order date are written, but no getter reads them.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

/**
 * A bought product. It is valid until its expiry date; expanded rows show their details.
 */
public class MyProduct {

    private String name;
    private String price;
    private String details;
    private String orderDate;
    private String activationDate;
    private String expiryDate;
    /**
     * getCategories returns this same array reference; it is null until setExamCategories is
     * called.
     */
    private JSONArray examCategories;
    /**
     * One flag backs both setExpanded and setShowingDetails, so either setter changes what
     * isShowingDetails returns. It starts false, so a new product reads as not showing its
     * details.
     */
    private boolean expanded;

    public String getPackName() {
        return name;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public String getValidDate() {
        return expiryDate;
    }

    public JSONArray getCategories() {
        return examCategories;
    }

    public boolean isShowingDetails() {
        return expanded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setExamCategories(JSONArray examCategories) {
        this.examCategories = examCategories;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setShowingDetails(boolean expanded) {
        this.expanded = expanded;
    }
}
