/*
 * Reply to the card, image and text feed create requests, holding the new feed's id.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class FeedCreateResponse extends AbstractResponse {

    private long feedId;

    public long getFeedId() {
        return feedId;
    }

}
