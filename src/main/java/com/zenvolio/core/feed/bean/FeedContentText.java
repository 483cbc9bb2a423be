/*
 * Holder of a single feed text with a plain getter and setter.
 */
package com.zenvolio.core.feed.bean;

/**
 * 文本动态内容
 */
public class FeedContentText {
	private String text;//动态文本内容

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
