/*
 * Extends Feed with one slot per parsed content kind (text, image, video, news, card, repost, ad)
 * and local publishing state. Nothing here enforces that only one slot is filled or that viewType
 * matches it; callers set both.
 */
package com.zenvolio.core.feed.bean;

import com.zenvolio.core.network.restful.api.request.feed.Feed;

/**
 * 包含了动态的各种内容
 */
public class MyFeed extends Feed{
	//动态内容是文本或图片时
	private FeedContentText feedContentText;
	//此动态内容是图片
	private FeedContentImage feedContentImage;
	//此动态内容是视频
	private FeedContentVideo feedContentVideo;
	//此动态内容是新闻或文章
	private FeedContentNews feedContentNews;
	//卡片类动态内容
	private FeedContentCard feedContentCard;
	/**
	 * Repost content; FeedSummaryUtils reads the reposted inner Feed from this type.
	 */
	private FeedContentRepost feedContentRepost;
	private FeedContentAd feedContentAd;
	//动态类型
	private int viewType = -100;
	//本地动态发布时间
	private long publishTime;
	//动态发送失败
	private boolean isSendingFailure;

	//是否本地动态信息(还未发表成功的动态)
	private boolean isLocalFeed;

	public FeedContentAd getFeedContentAd() {
		return feedContentAd;
	}

	public FeedContentCard getFeedContentCard() {
		return feedContentCard;
	}

	public FeedContentImage getFeedContentImage() {
		return feedContentImage;
	}

	public FeedContentNews getFeedContentNews() {
		return feedContentNews;
	}

	public FeedContentRepost getFeedContentRepost() {
		return feedContentRepost;
	}

	public FeedContentText getFeedContentText() {
		return feedContentText;
	}

	public FeedContentVideo getFeedContentVideo() {
		return feedContentVideo;
	}

	public long getPublishTime() {
		return publishTime;
	}

	/**
	 * Returns -100 until setViewType is called, so an unset feed does not read as type 0.
	 */
	public int getViewType() {
		return viewType;
	}

	/**
	 * Accessors drop the is prefix of the fields: isLocalFeed and setLocalFeed, isSendingFailure
	 * and setSendingFailure.
	 */
	public boolean isLocalFeed() {
		return isLocalFeed;
	}

	public boolean isSendingFailure() {
		return isSendingFailure;
	}

	public void setFeedContentAd(FeedContentAd feedContentAd) {
		this.feedContentAd = feedContentAd;
	}

	public void setFeedContentCard(FeedContentCard feedContentCard) {
		this.feedContentCard = feedContentCard;
	}

	public void setFeedContentImage(FeedContentImage feedContentImage) {
		this.feedContentImage = feedContentImage;
	}

	public void setFeedContentNews(FeedContentNews feedContentNews) {
		this.feedContentNews = feedContentNews;
	}

	public void setFeedContentRepost(FeedContentRepost feedContentRepost) {
		this.feedContentRepost = feedContentRepost;
	}

	public void setFeedContentText(FeedContentText feedContentText) {
		this.feedContentText = feedContentText;
	}

	public void setFeedContentVideo(FeedContentVideo feedContentVideo) {
		this.feedContentVideo = feedContentVideo;
	}

	/**
	 * The local and failure flags are set independently; marking a send failure does not clear or
	 * set isLocalFeed.
	 */
	public void setLocalFeed(boolean isLocalFeed) {
		this.isLocalFeed = isLocalFeed;
	}


	/**
	 * Stored as given; no clock or unit is applied here.
	 */
	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setSendingFailure(boolean isSendingFailure) {
		this.isSendingFailure = isSendingFailure;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

}
