package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of an enrolment. When the activity has a fee, data says so and names the order to
 * confirm: its type and keys.
 */
public class JoinActivityResponse extends AbstractResponse {
	private JoinData data;

	public JoinData getData() {
		return data;
	}

	public static class JoinData {
		private boolean needPay;
		private int orderType;
		private String keys;

		public boolean isNeedPay() {
			return needPay;
		}

		public int getOrderType() {
			return orderType;
		}

		public String getKeys() {
			return keys;
		}
	}
}
