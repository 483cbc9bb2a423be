/*
 * Wraps one package's detail as a BnbPackageDetailBean in the field pack. getPack returns it
 * exactly as read from the reply.
 */
package com.zenvolio.app.network.restful.api.request.bnb;

import com.zenvolio.app.module.base.bnb.bean.BnbPackageDetailBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of /v1/package/detail/get: one package's detail.
 */
public class BnbPackageDetailResponse extends AbstractResponse {

    private BnbPackageDetailBean pack;

    public BnbPackageDetailBean getPack() {
        return pack;
    }
}
