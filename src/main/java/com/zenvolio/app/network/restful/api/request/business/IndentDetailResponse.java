/*
 * Wraps one Order in the field indent, and both IndentCreateParam and IndentDetailParam read their
 * reply into this class.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.Order;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply with one order.
 */
public class IndentDetailResponse extends AbstractResponse {

    private Order indent;

    public Order getIndent() {
        return indent;
    }
}
