package com.zenvolio.core.pay;

/**
 * WeixinShare calls inflateContent with -1 when WeChat is not installed.
 */
public interface WeixinResultListener {

	public void inflateContent(int errCode);

}
