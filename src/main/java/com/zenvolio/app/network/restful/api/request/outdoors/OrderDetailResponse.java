/*
 * Carries the order-detail reply; getT returns the OutdoorOrder field t itself, without copying or
 * checking it.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.app.module.outdoors.bean.OutdoorOrder;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of /v1/order/detail: the order (t).
 */
public class OrderDetailResponse extends AbstractResponse {
	private OutdoorOrder t;

	public OutdoorOrder getT() {
		return t;
	}
}
