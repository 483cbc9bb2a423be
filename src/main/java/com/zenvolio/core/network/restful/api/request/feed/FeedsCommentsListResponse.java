/*
 * Gson model for a page of comments: has_next says whether more pages exist, and comments holds
 * this page's FeedComment items. Missing keys leave false and null.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedsCommentsListResponse extends AbstractResponse {

    @SerializedName("has_next")
    private boolean hasNext;

    @SerializedName("comments")
    private List<FeedComment> comments;


    public List<FeedComment> getComments() {
        return comments;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setComments(List<FeedComment> comments) {
        this.comments = comments;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
