/*
 * Holds the distributor summary that the account endpoint sends back.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply with the distributor's account figures as of time.
 */
public class MyAccountResponse extends AbstractResponse {

    private BusinessUser distributor;
    /**
     * This is a boxed Long, so getTime can return null, and unboxing that into a long throws.
     */
    private Long time;

    public BusinessUser getDistributor() {
        return distributor;
    }

    public Long getTime() {
        return time;
    }
}
