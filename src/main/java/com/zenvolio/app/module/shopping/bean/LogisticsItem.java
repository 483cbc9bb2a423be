package com.zenvolio.app.module.shopping.bean;

/**
 * One step of a parcel's tracking record.
 */
public class LogisticsItem {

    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
