/*
 * Plain holder for a feed item that shares a card, plus the text posted with it. The getters and
 * setters only store and return values, with no checks, so null strings and a type of 0 stay as
 * they are set.
 */
package com.zenvolio.core.feed.bean;

/**
 * 卡片动态内容：分享的卡片（类型、标题、描述、图片、链接、点击动作）和文本
 */
public class FeedContentCard {
	private String text;//动态文本内容
	private int type;//卡片类型
	private String title;
	private String descr;
	private String image;
	private String url;
	/**
	 * Kept as a raw string next to url; nothing in this class interprets either value.
	 */
	private String click;

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescr() {
		return descr;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getClick() {
		return click;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClick(String click) {
		this.click = click;
	}
}
