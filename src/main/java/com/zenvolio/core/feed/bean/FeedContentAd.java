/*
 * Plain holder for a feed ad's type, link, image, title and like state, with one getter and setter
 * per field and no checks; MyFeed keeps one as its ad content.
 */
package com.zenvolio.core.feed.bean;

public class FeedContentAd {
    private int adType;//广告类型
    private String p;//广告链接
    private String img;//广告展示图片
    private boolean isPraise;//是否已点赞
    private int praiseNum;//点赞数
    private String title;//标题

    /**
     *
     * @return 广告类型
     */
    public int getAdType() {
        return adType;
    }

    public String getP() {
        return p;
    }

    public String getImg() {
        return img;
    }

    /**
     * Named getIsPraise rather than isPraise; setting isPraise does not change praiseNum, so
     * callers update both.
     */
    public boolean getIsPraise() {
        return isPraise;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getTitle() {
        return title;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
