package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply with the distributor and its bound payout account.
 */
public class BindAccountGetResponse extends AbstractResponse {

    private BusinessUser distributor;

    public BusinessUser getDistributor() {
        return distributor;
    }
}
