package com.zenvolio.core.network.restful.api.request.account;

/**
 * One tab of an interest's home menu (the same fields as RolesProfileResponse.MenuInfoBean).
 */
public class InterestMenuItem {

    private int index;

    private int showType;

    private String title;

    private int type;

    public int getIndex() {
        return index;
    }

    public int getShowType() {
        return showType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

}
