package com.zenvolio.app.module.base.order.bean;

/**
 * One display line of an order confirmation (disp1 / disp2 of OrderConfirm).
 */
public class OrderDisplay {

    private String title;
    private String desc1;
    private String image;
    private double price;

    public String getTitle() {
        return title;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }
}
