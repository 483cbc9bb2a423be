package com.zenvolio.core.pay;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.tencent.mm.sdk.e.a_2;

/**
 * One request object is reused, so each call overwrites every field fillRequest sets.
 */
public class WeixinPay {
	
	private a_2 payRequest;
	
	public WeixinPay(){
		payRequest = new a_2();
	}
	
	public void pay(String prepayId, String nonceStr, String timeStamp, String sign){
		// Null appId and partnerId make fillRequest fall back to the string resources.
		fillRequest(null, null, prepayId, nonceStr, timeStamp, sign);
		WeixinShare.getInstance().sendPayRequest(payRequest);
	}
	
	public void payWithParams(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign){
		fillRequest(appId, partnerId, prepayId, nonceStr, timeStamp, sign);
		WeixinShare.getInstance().sendPayRequest(payRequest);
	}

	private void fillRequest(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
		// An empty or null appId falls back to weixin_key, and an empty partnerId to
		// weixin_mch_key.
		if(TextUtils.isEmpty(appId)){
			payRequest.c = BaseApplication.getContext().getString(ResourceIds.string.weixin_key);
		}else{
			payRequest.c = appId;
		}
		if(TextUtils.isEmpty(partnerId)){
			payRequest.d = BaseApplication.getContext().getString(ResourceIds.string.weixin_mch_key);
		}else{
			payRequest.d = partnerId;
		}
		payRequest.e = prepayId;
		// A fixed value, independent of the arguments.
		payRequest.h = "Sign=WXPay";
		payRequest.f = nonceStr;
		payRequest.g = timeStamp;
		payRequest.i = sign;
	}
	
}
