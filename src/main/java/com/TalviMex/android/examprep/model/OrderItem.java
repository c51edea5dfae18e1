/*
 * Keeps one cart pack, and several setters with different names write the same field, so each
 * source can use its own name: setName, setPackName and setProductName write name; setProductId
 * and setPackId write productId; setPrice, setPackPrice and setProductAmount write price;
 * setGroupId and setProductGroupId write groupId; setMonths and setProductMonth write month.
 */
package com.TalviMex.android.examprep.model;

/**
 * A pack in the cart. Packs from plans, from the server's pack list and from a pending order
 * fill the same fields; the list is kept in prefs as Gson JSON of these fields.
 */
public class OrderItem {

    private String name;
    private String productId;
    /**
     * price is an int, so it cannot hold an amount with a fractional part. It is 0 until a price
     * setter runs.
     */
    private int price;
    /**
     * date is written only by setPackDate and details only by setProDesc; getDate and getDetails
     * read them back.
     */
    private String date;
    private String groupId;
    private String month;
    private String details;

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMonth() {
        return month;
    }

    public String getDetails() {
        return details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackName(String name) {
        this.name = name;
    }

    public void setProductName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPackId(String productId) {
        this.productId = productId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPackPrice(int price) {
        this.price = price;
    }

    public void setProductAmount(int price) {
        this.price = price;
    }

    public void setPackDate(String date) {
        this.date = date;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setProductGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMonths(String month) {
        this.month = month;
    }

    public void setProductMonth(String month) {
        this.month = month;
    }

    public void setProDesc(String details) {
        this.details = details;
    }
}
