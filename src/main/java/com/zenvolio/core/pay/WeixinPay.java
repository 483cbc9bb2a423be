/*
 * Builds a WeChat PayReq from prepay fields and passes it to the WeixinShare singleton to send.
 * Both public methods fill the same reused request object through fillRequest and then call
 * sendPayRequest. pay always takes the app and partner ids from string resources. payWithParams
 * uses the ids it is given unless they are empty.
 */
package com.zenvolio.core.pay;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WeixinPay {
	
	private PayReq payRequest;
	
	public WeixinPay(){
		payRequest = new PayReq();
	}
	
	public void pay(String prepayId, String nonceStr, String timeStamp, String sign){
		fillRequest(null, null, prepayId, nonceStr, timeStamp, sign);
		WeixinShare.getInstance().sendPayRequest(payRequest);
	}
	
	public void payWithParams(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign){
		fillRequest(appId, partnerId, prepayId, nonceStr, timeStamp, sign);
		WeixinShare.getInstance().sendPayRequest(payRequest);
	}

	/**
	 * A null or empty appId or partnerId falls back to the resource value, so payWithParams("",
	 * "", ...) behaves exactly like pay.
	 */
	private void fillRequest(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
		if(TextUtils.isEmpty(appId)){
			payRequest.appId = BaseApplication.getContext().getString(ResourceIds.string.weixin_key);
		}else{
			payRequest.appId = appId;
		}
		if(TextUtils.isEmpty(partnerId)){
			payRequest.partnerId = BaseApplication.getContext().getString(ResourceIds.string.weixin_mch_key);
		}else{
			payRequest.partnerId = partnerId;
		}
		payRequest.prepayId = prepayId;
		payRequest.packageValue = "Sign=WXPay";
		payRequest.nonceStr = nonceStr;
		payRequest.timeStamp = timeStamp;
		payRequest.sign = sign;
	}
	
}
