package com.zenvolio.core.pay;

/**
 * WeixinShare calls onWeixinPayResult with -1 when WeChat is not installed.
 */
public interface WeixinResultListener {

	public void onWeixinPayResult(int errCode);

}
