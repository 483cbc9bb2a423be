/*
 * Holds one product's details for display: identity, text, image, two prices, comment and view
 * counts, a liked flag, the users who liked it, a commission amount and a recommendation text. It
 * has no logic of its own, and every value is set and read back unchanged.
 */
package com.zenvolio.app.module.shopping.bean;

import com.zenvolio.app.module.base.homepage.bean.GoodsRecommendBean;
import com.zenvolio.core.bean.RecommendTextBean;

import java.util.List;

public class GoodsDetails {
    private long id;
    private String name;
    private String desc;
    private String image;
    /**
     * price and realPrice are both stored as double. Nothing here relates, rounds or validates
     * them.
     */
    private double price;
    private double realPrice;
    private int comment_count;//评论数量

    private int type;

    //是否赞过
    private boolean isPraise;

    //浏览量
    private int browse_count;
    //点赞数量
    private int cheer_count;
    /**
     * Another counter stored alongside the browse and cheer counts. It has no derivation in this
     * class.
     */
    private int sacle_count;
    //点赞用户
    private List<GoodsRecommendBean> praises;
    //分佣
    private double commission;
    //推荐文案
    private RecommendTextBean recomm_text;

    /**
     * These accessors are named after RecommendTextBean, not after the field recomm_text. Code
     * that looks properties up by accessor name sees recommendTextBean.
     */
    public RecommendTextBean getRecommendTextBean() {
        return recomm_text;
    }

    public void setRecommendTextBean(RecommendTextBean recomm_text) {
        this.recomm_text = recomm_text;
    }

    public List<GoodsRecommendBean> getPraises() {
        return praises;
    }

    public void setPraises(List<GoodsRecommendBean> praises) {
        this.praises = praises;
    }

    public int getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(int browse_count) {
        this.browse_count = browse_count;
    }

    public int getCheer_count() {
        return cheer_count;
    }

    public void setCheer_count(int cheer_count) {
        this.cheer_count = cheer_count;
    }

    public int getSacle_count() {
        return sacle_count;
    }

    public void setSacle_count(int sacle_count) {
        this.sacle_count = sacle_count;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    /**
     * The boolean getter is isPraise, while the setter is setIsPraise. The two names do not form a
     * matching bean property pair.
     */
    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
