/*
 * Wraps a MyFeed list, held by reference and null until setFeeds is called.
 */
package com.zenvolio.core.feed.bean;

import java.util.List;

public class MyFeedS {
	private List<MyFeed> feeds;

	public List<MyFeed> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<MyFeed> feeds) {
		this.feeds = feeds;
	}
	
	
}
