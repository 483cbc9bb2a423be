package com.zenvolio.app.network.restful.api.request.integral;

import com.zenvolio.app.module.base.integral.bean.VipBean;
import com.zenvolio.core.bean.SignInDetailsBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of the VIP status: t1 is the member's VIP card, t2 the VIP rules.
 */
public class VipResponse extends AbstractResponse {

    private VipBean t1;
    private List<SignInDetailsBean> t2;

    public VipBean getT1() {
        return t1;
    }

    public List<SignInDetailsBean> getT2() {
        return t2;
    }
}
