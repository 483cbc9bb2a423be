package com.zenvolio.app.module.base.video.bean;

/**
 * One paid-video album of the album lists: title, description, cover, price in points and the
 * number of lessons.
 */
public class ChargeVideoBean {

    private long id;
    private String title;
    private String desc;
    private String image;
    private int cost;
    private int num;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public int getCost() {
        return cost;
    }

    public int getNum() {
        return num;
    }
}
