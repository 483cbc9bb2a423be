/*
 * Gson model for a page of cheers: has_next tells whether another page follows, and actions holds
 * the FeedAction entries of this page. hasNext reads false and actions reads null when the JSON
 * lacks those keys.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedsCheersListResponse extends AbstractResponse {

    @SerializedName("has_next")
    private boolean hasNext;

    @SerializedName("actions")
    private List<FeedAction> actions;


    public List<FeedAction> getActions() {
        return actions;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setActions(List<FeedAction> actions) {
        this.actions = actions;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
