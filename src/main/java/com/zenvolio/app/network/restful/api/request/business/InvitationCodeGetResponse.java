package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply with the distributor's invitation code in ret.
 */
public class InvitationCodeGetResponse extends AbstractResponse {

    private String ret;

    public String getRet() {
        return ret;
    }
}
