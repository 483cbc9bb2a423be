package com.zenvolio.app.module.outdoors.bean;

/**
 * One group of an activity (ActivityInfo.eventGroupInfo is a JSON list of these); select marks
 * the one picked in the form.
 */
public class ActivityGroupInfo {

    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
