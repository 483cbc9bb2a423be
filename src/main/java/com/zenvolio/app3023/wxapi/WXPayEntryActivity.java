/*
 * Handles WeChat payment results. The intent goes to an IWXAPI at creation and again whenever a
 * new intent arrives, and the SDK then calls onResp. onResp turns the error code into a message,
 * forwards the raw code to the WeixinResultListener held by WeixinShare, shows the message and
 * closes the activity.
 */
package com.zenvolio.app3023.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvolio.app3023.R;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付结果返回界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Kept as a field because onNewIntent reuses the instance created in onCreate.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        wxApi = WXAPIFactory
                .createWXAPI(this, CommonUtils.getWxAppId(this));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付完成后的回调，根据返回的code提醒用户
     */
    @Override
    public void onResp(BaseResp resp) {
        // Stays empty for error codes the switch does not name, so the toast then shows no text.
        String result = "";
        // 只处理支付类型的回调
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: // 支付成功
                    result = "支付成功";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 支付被取消
                    result = "支付已取消";
                    break;
                case BaseResp.ErrCode.ERR_COMM: // 调用微信返回错误
                    result = TextUtils.isEmpty(resp.errStr) ? "调用微信返回错误" : resp.errStr;
                    break;
                default:
                    break;
            }
            // The listener receives resp.errCode unchanged for every code, including the codes the
            // switch leaves without a message.
            WeixinResultListener listener = WeixinShare.getInstance().getResultListener();
            if (listener != null) {
                listener.onWeixinPayResult(resp.errCode);
            }
            if (!this.isFinishing()) {
                Toast.makeText(WXPayEntryActivity.this, result, Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }
}
