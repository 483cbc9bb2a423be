package com.zenvolio.app.network.restful.api.request.integral;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a VIP code refresh: data is the time stamp the new code carries.
 */
public class UpdateVipCodeResponse extends AbstractResponse {

    private long data;

    public long getData() {
        return data;
    }
}
