package com.zenvolio.app.network.restful.api.request.video;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a paid-video purchase: data is the unlocked video's play URL.
 */
public class ChargeBuyVideoResponse extends AbstractResponse {

    private String data;

    public String getData() {
        return data;
    }
}
