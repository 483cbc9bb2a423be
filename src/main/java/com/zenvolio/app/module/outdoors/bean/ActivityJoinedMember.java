package com.zenvolio.app.module.outdoors.bean;

/**
 * One person the user has enrolled in an activity; select marks the ones picked for cancelling.
 */
public class ActivityJoinedMember {

    private long id;
    private String name;
    private boolean select;

    public long getId() {
        return id;
    }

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
