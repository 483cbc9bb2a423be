package com.zenvolio.app.network.restful.api.request.integral;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of the withdrawal ratio (yuan per lotus).
 */
public class ZenRatioResponse extends AbstractResponse {

    private double data;

    public double getData() {
        return data;
    }
}
