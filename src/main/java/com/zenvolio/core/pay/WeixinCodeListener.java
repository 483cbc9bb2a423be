/*
 * Callback contract that hands a single string code back to the implementer.
 */
package com.zenvolio.core.pay;

public interface WeixinCodeListener {

	/**
	 * 微信回调结果回传
	 */
	public void onCode(String code);

}
