package com.zenvolio.app.module.outdoors.bean;

/**
 * One assembly point of an activity (ActivityInfo.assembleInfo is a JSON list of these); select
 * marks the one picked in the form.
 */
public class ActivityAddress {

    private String address;
    private boolean select;

    public String getAddress() {
        return address;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
