/*
 * Holder pairing the text written when reposting with the reposted Feed; both are stored and
 * returned unchecked.
 */
package com.zenvolio.core.feed.bean;

import com.zenvolio.core.network.restful.api.request.feed.Feed;

/**
 * 转发动态内容：转发时写的文本和被转发的动态
 */
public class FeedContentRepost {
	private String text;//转发时的文本
	private Feed feed;//被转发的动态

	public String getText() {
		return text;
	}

	public Feed getFeed() {
		return feed;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFeed(Feed feed) {
		this.feed = feed;
	}
}
