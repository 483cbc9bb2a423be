/*
 * Data holder for the tail of a home section: a description text, an int display type and an
 * OperateAction, each with a getter and setter and stored as given.
 */
package com.zenvolio.app.module.base.homepage.bean;

import com.zenvolio.core.bean.OperateAction;

public class HomeTail {

    private String desc;
    private int showType;
    private OperateAction action;

    public OperateAction getAction() {
        return action;
    }

    public String getDesc() {
        return desc;
    }

    public int getShowType() {
        return showType;
    }

    public void setAction(OperateAction action) {
        this.action = action;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
