package com.zenvolio.app.network.restful.api.request.order;

import com.zenvolio.app.module.base.order.bean.OrderConfirm;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of an order calculation: the figures shown before paying.
 */
public class OrderConfirmResponse extends AbstractResponse {

    private OrderConfirm t;

    public OrderConfirm getT() {
        return t;
    }
}
