package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The hot search words of the shop.
 */
public class GoodsHotKeyResponse extends AbstractResponse {

    private List<String> ret;

    public List<String> getRet() {
        return ret;
    }
}
