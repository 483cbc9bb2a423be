package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.Interest;

/**
 * Reply of /v1/interest/get/id: the interest a scanned QR card names.
 */
public class InterestGetIdResponse extends AbstractResponse {
	private Interest interest;

	public Interest getInterest() {
		return interest;
	}

}
