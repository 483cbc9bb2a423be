package com.zenvolio.app.network.restful.api.request.business.address;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of adding or changing an address: ret is the address id.
 */
public class AddressAddResponse extends AbstractResponse {

    private String ret;

    public String getRet() {
        return ret;
    }
}
