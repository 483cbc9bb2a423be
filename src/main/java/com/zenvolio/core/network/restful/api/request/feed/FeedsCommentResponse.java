/*
 * Gson model for the comment reply: comment_id and count land in the two primitive fields, which
 * default to 0 when the JSON leaves them out.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

public class FeedsCommentResponse extends AbstractResponse {

    @SerializedName("comment_id")
    private long commentId;

    @SerializedName("count")
    private int count;
    public long getCommentId() {
        return commentId;
    }

    public int getCount() {
        return count;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
