/*
 * Reply holding a single Feed; getFeed returns the stored object, which is null until it is set.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class FeedsProfileResponse extends AbstractResponse {

    private Feed feed;

    public Feed getFeed() {
        return feed;
    }

}
