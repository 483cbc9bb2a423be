/*
 * Data holder for a home section header: main text, description, sub text, two int display
 * settings and an OperateAction. Each field has a plain getter and setter, nothing validates or
 * derives values, and HomeTypeContent keeps one instance as its title.
 */
package com.zenvolio.app.module.base.homepage.bean;

import com.zenvolio.core.bean.OperateAction;

public class HomeTitle {

    private String text;
    private String desc;
    private OperateAction action;
    private int leftShow;
    private String subText;
    private int showType;
    public String getText() {
        return text;
    }
    public String getDesc() {
        return desc;
    }
    /**
     * Returns the stored action, which is null if it was never set.
     */
    public OperateAction getAction() {
        return action;
    }
    public int getLeftShow() {
        return leftShow;
    }
    public String getSubText() {
        return subText;
    }
    public int getShowType() {
        return showType;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setAction(OperateAction action) {
        this.action = action;
    }
    public void setLeftShow(int leftShow) {
        this.leftShow = leftShow;
    }
    public void setSubText(String subText) {
        this.subText = subText;
    }
    public void setShowType(int showType) {
        this.showType = showType;
    }
}
