/*
 * Gson model for the cheer reply: cheer_id and count map onto the two primitive fields, which stay
 * 0 when the JSON leaves a key out.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

public class FeedsCheerResponse extends AbstractResponse {

    @SerializedName("cheer_id")
    private long cheerId;

    @SerializedName("count")
    private int count;


    public long getCheerId() {
        return cheerId;
    }

    public int getCount() {
        return count;
    }

    public void setCheerId(long cheerId) {
        this.cheerId = cheerId;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
