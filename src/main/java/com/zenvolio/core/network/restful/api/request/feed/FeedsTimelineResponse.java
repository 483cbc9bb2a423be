/*
 * Reply holding a list of Feed objects; getFeeds returns that list itself, which is null until it
 * is set.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class FeedsTimelineResponse extends AbstractResponse {

    private List<Feed> feeds;

    public List<Feed> getFeeds() {
        return feeds;
    }

}
