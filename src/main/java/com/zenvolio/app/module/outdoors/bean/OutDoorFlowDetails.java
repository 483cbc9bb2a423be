package com.zenvolio.app.module.outdoors.bean;

import com.zenvolio.core.bean.OperateAction;

/**
 * One entry of the outdoor flow on the home page: title, description, label, cover image and the
 * action a tap dispatches.
 */
public class OutDoorFlowDetails {

    private String title;
    private String desc;
    private String label;
    private String image;
    private OperateAction action;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public OperateAction getAction() {
        return action;
    }
}
