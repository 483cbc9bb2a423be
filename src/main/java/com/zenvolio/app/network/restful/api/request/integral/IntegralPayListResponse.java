package com.zenvolio.app.network.restful.api.request.integral;

import com.zenvolio.app.module.base.integral.bean.PayItemBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of the recharge or VIP price list.
 */
public class IntegralPayListResponse extends AbstractResponse {

    private List<PayItemBean> data;

    public List<PayItemBean> getData() {
        return data;
    }
}
