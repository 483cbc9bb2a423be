/*
 * Holds a news or article feed's digest, cover, title, link and text, plus the id and name of the
 * interest it came from. Every field is a plain accessor pair with no checks, so any of them may
 * be null.
 */
package com.zenvolio.core.feed.bean;

/**
 * 新闻文章内容
 */
public class FeedContentNews {
	private String newsDigest;//新闻摘要
	private String newsImage;//新闻封面图片
	private String newsTitle;//新闻标题
	/**
	 * Stored as given; no URL format is checked.
	 */
	private String newsUrl;//新闻详情链接
	private String text;//动态文本内容

	/**
	 * The id and name are set separately; nothing here keeps them in step.
	 */
	private String fromInterestId;//来源标签ID
	private String fromInterestName;//来源标签名字

	public String getFromInterestId() {
		return fromInterestId;
	}
	public String getFromInterestName() {
		return fromInterestName;
	}
	public String getNewsDigest() {
		return newsDigest;
	}
	public String getNewsImage() {
		return newsImage;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public String getNewsUrl() {
		return newsUrl;
	}
	public String getText() {
		return text;
	}
	public void setFromInterestId(String fromInterestId) {
		this.fromInterestId = fromInterestId;
	}
	public void setFromInterestName(String fromInterestName) {
		this.fromInterestName = fromInterestName;
	}
	public void setNewsDigest(String newsDigest) {
		this.newsDigest = newsDigest;
	}
	public void setNewsImage(String newsImage) {
		this.newsImage = newsImage;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	
}
