package com.TalviMex.android.examprep.model;

/**
 * An unpaid order. The products are the served JSON array as a string; the row shows the name
 * (HTML) as its description.
 */
public class PendingOrder {

    private String orderId;
    private String name;
    private String amount;
    private String paymentMode;
    private String orderDate;
    private String products;

    public String getOrderId() {
        return orderId;
    }

    public String getDescription() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return orderDate;
    }

    public String getProducts() {
        return products;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setProducts(String products) {
        this.products = products;
    }
}
