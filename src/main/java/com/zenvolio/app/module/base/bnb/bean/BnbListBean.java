package com.zenvolio.app.module.base.bnb.bean;

/**
 * One B&B row of the list reply (Gson). It is also stored as JSON in the article cache.
 */
public class BnbListBean {

    private long id;
    private String name;
    private String desc;
    private String image;
    private String hostImg;
    private double price;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getHostImg() {
        return hostImg;
    }

    public double getPrice() {
        return price;
    }
}
