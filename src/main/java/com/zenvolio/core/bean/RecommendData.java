/*
 * Holds one recommendation reply: a success flag and separate lists of products, feeds and videos.
 * No list gets a default, so an unset list is null.
 */
package com.zenvolio.core.bean;

import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.video.bean.Video;
import java.util.List;

public class RecommendData {
    private boolean success;
    private List<Product> products;
    private List<MyFeed> feeds;
    private List<Video> videos;

    public boolean isSuccess() {
        return success;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<MyFeed> getFeeds() {
        return feeds;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
