/*
 * Holds the reply of the v2 send-code call: a message string and a status int, the latter bound to
 * the JSON key stauts exactly as spelled, so a reply without that key leaves it at 0.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

public class ForgetV2SendCodeResponse extends AbstractResponse {

	@SerializedName("message")
	private String message;
	@SerializedName("stauts")
	private int stauts;

	public String getMessage() {
		return message;
	}

	public int getStauts() {
		return stauts;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStauts(int stauts) {
		this.stauts = stauts;
	}

}
