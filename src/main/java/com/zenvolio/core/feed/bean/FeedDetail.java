/*
 * Holds what a feed detail view needs: text, one image with its path and size, the comment data
 * and the users who liked the feed, with viewType choosing the layout. All fields are plain
 * accessor pairs with no checks.
 */
package com.zenvolio.core.feed.bean;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.FeedComment;

import java.util.List;

/**
 * 动态的详细信息，包含了评论和赞
 */
public class FeedDetail {
    private FeedComment feedComment;//此动态的评论
    /**
     * Width and height are ints that stay 0 until set.
     */
    private int imageHeight;//图片高
    private String imagePath;//图片地址

    private int imageWidth;//图片宽
    private List<UserRole> liker;//喜欢此动态的人
    private String text;//动态文本内容
    private int viewType;//显示的view类型

    public FeedComment getFeedComment() {
        return feedComment;
    }
    public int getImageHeight() {
        return imageHeight;
    }
    public String getImagePath() {
        return imagePath;
    }
    public int getImageWidth() {
        return imageWidth;
    }
    public List<UserRole> getLiker() {
        return liker;
    }
    public String getText() {
        return text;
    }
    public int getViewType() {
        return viewType;
    }
    public void setFeedComment(FeedComment feedComment) {
        this.feedComment = feedComment;
    }
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }
    /**
     * Stores the caller's list by reference, so later changes to that list show through getLiker.
     */
    public void setLiker(List<UserRole> liker) {
        this.liker = liker;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
