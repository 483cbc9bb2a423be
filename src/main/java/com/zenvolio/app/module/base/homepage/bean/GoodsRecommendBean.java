package com.zenvolio.app.module.base.homepage.bean;

/**
 * One liker shown beside goods or home items: role id, avatar path and the role's interest id.
 * Field names follow the reply's keys.
 */
public class GoodsRecommendBean {

    private long rid;
    private String img_path;
    private long interest_id;

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public long getInterest_id() {
        return interest_id;
    }
}
