/*
 * Holds an image feed's picture list and text; FeedSummaryUtils takes the first picture, if any,
 * as the summary image.
 */
package com.zenvolio.core.feed.bean;

/**
 * 图片动态内容
 */
public class FeedContentImage {
	private String[] images;//图片信息
	private String text;//动态文本内容

	public String[] getImages() {
		return images;
	}
	public String getText() {
		return text;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setText(String text) {
		this.text = text;
	}
}
