package com.zenvolio.app.network.restful.api.request.integral;

import com.zenvolio.app.module.base.integral.bean.VipBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a scanned member's VIP card.
 */
public class ScanVipInfoResponse extends AbstractResponse {

    private VipBean data;

    public VipBean getData() {
        return data;
    }
}
