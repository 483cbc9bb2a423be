/*
 * Wraps the detail of one B&B; getBnb hands back the parsed BnbDetailBean unchanged, and the class
 * has no setter.
 */
package com.zenvolio.app.network.restful.api.request.bnb;

import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of /v1/bnb/get: the B&B's detail.
 */
public class BnbDetailResponse extends AbstractResponse {

    private BnbDetailBean bnb;

    public BnbDetailBean getBnb() {
        return bnb;
    }
}
