/*
 * Holds one plan as string fields, each with one getter and one setter of matching name, so values
 * pass through unchanged.
 */
package com.TalviMex.android.examprep.model;

/**
 * A plan of a pack, with its price as served.
 */
public class PlanItem {

    private String name;
    private String productId;
    private String groupId;
    /**
     * months and price are strings rather than numbers, so getMonths and getPrice return the
     * served text. Moving price into OrderItem's int price needs a parse, and Integer.parseInt
     * throws NumberFormatException on text such as "99.5".
     */
    private String months;
    private String price;
    private String packDate;
    /**
     * proDesc and desc are separate fields with separate accessors, so setting one leaves the
     * other untouched.
     */
    private String proDesc;
    private String desc;

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMonths() {
        return months;
    }

    public String getPrice() {
        return price;
    }

    public String getPackDate() {
        return packDate;
    }

    public String getProDesc() {
        return proDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPackDate(String packDate) {
        this.packDate = packDate;
    }

    public void setProDesc(String proDesc) {
        this.proDesc = proDesc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
