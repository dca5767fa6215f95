package com.fenmetec.model;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * The order JSON as Gson reads and writes it. no_of_books is a number or a numeric string, and
 * photos an array or a plain string, so both keep the form they were stored in. order_id is
 * null until "pay later" gives one.
 */
public class OrderModel {

    private int user_id;
    private int is_pichabook;
    private int quantity;
    private String mount_type;
    private JsonElement no_of_books;
    private int mappingId;
    private String pichabook_name;
    private JsonElement photos;
    private List<String> photos_links;
    private int is_photo_edit;
    private int edit_type;
    private String mobile_no;
    private String email;
    private int is_inside_niarobi;
    private String shipping_address;
    private int amount;
    private String size;
    private String payment_code;
    private Integer order_id;

    public int getIs_pichabook() {
        return is_pichabook;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getAmount() {
        return amount;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
