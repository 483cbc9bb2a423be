package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a cart quantity change; a refused change carries the stock in ret.
 */
public class ShoppingCartUpdateResponse extends AbstractResponse {

    private String ret;

    public String getRet() {
        return ret;
    }
}
