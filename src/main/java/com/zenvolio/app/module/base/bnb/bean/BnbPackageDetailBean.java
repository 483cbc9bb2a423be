package com.zenvolio.app.module.base.bnb.bean;

/**
 * Detail of one B&B package (reply of /v1/package/detail/get). content holds the feature blocks
 * as a JSON array of CommonContent.
 */
public class BnbPackageDetailBean {

    private long id;
    private String name;
    private String image;
    private double basePrice;
    private int num;
    private int saleCount;
    private String content;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public int getNum() {
        return num;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getContent() {
        return content;
    }
}
