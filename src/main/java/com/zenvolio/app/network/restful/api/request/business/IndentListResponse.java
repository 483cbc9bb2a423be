/*
 * The page arrives in the field list, and getList returns that list itself, or null when it was
 * never set.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.Order;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of orders.
 */
public class IndentListResponse extends AbstractResponse {

    private List<Order> list;

    public List<Order> getList() {
        return list;
    }
}
