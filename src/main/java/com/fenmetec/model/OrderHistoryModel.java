/*
 * A plain holder for one order-history row. Quantity, amount and the payment code are Strings,
 * while is_pichabook and status are ints, so any arithmetic on quantity or amount needs parsing by
 * the caller. payment_code has a getter but no setter here.
 */
package com.fenmetec.model;

public class OrderHistoryModel {

    private String order_id;
    private int is_pichabook;
    private String quantity;
    private String amount;
    /**
     * An int with no range check; an unset row holds 0.
     */
    private int status;
    private String payment_code;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getIs_pichabook() {
        return is_pichabook;
    }

    public void setIs_pichabook(int is_pichabook) {
        this.is_pichabook = is_pichabook;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPayment_code() {
        return payment_code;
    }
}
