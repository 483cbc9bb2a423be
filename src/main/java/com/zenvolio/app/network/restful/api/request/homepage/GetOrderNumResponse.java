package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of the shop order count: ret is the number of pending orders.
 */
public class GetOrderNumResponse extends AbstractResponse {

    private int ret;

    public int getRet() {
        return ret;
    }
}
