/*
 * Reply to adding a comment, giving the new comment's id and a timestamp; both are primitive longs
 * and read 0 when never set.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class ComponentCommentAddResponse extends AbstractResponse {

    private long id;

    private long timestamp;

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
