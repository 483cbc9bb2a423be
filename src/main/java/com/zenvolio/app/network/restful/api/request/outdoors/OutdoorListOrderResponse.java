/*
 * Carries one page of orders in the list field t; getT returns that same list, so a caller's
 * changes to it show up here.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.OrderItem;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of the user's orders (t).
 */
public class OutdoorListOrderResponse extends AbstractResponse {
	private List<OrderItem> t;

	public List<OrderItem> getT() {
		return t;
	}
}
