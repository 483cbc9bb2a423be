package com.zenvolio.app.module.base.bnb.bean;

/**
 * One B&B package of the package list reply (Gson); the H5 page hands the same JSON over.
 */
public class BnbPackBean {

    private long id;
    private String name;
    private String image;
    private double basePrice;
    private int num;
    private int saleCount;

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
}
