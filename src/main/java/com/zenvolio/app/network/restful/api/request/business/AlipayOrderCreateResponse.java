package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of an Alipay order request: ret is the signed order string handed to the Alipay SDK.
 */
public class AlipayOrderCreateResponse extends AbstractResponse {

    private String ret;

    public String getRet() {
        return ret;
    }
}
