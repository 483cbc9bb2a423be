/*
 * Handles the WeChat SDK's callbacks for this app. onCreate hands the launching intent to an
 * IWXAPI built with the app's WeChat id, and the SDK then calls onResp. Each response first goes
 * to handleWxResponse, which passes a login code or null to the WeChatLogin listener. onResp then
 * reports the outcome to the WeixinShare callback, shows a toast and closes the activity. Incoming
 * requests are ignored.
 */
package com.zenvolio.app3023.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.zenvolio.app3023.R;
import com.zenvolio.app.login.wechat.WeChatLogin;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.pay.WeixinCodeListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.pay.WeixinShare.ShareCallback;
import com.zenvolio.core.util.CommonUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity2 implements
        IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // The intent is handled once, here at creation; the third argument is the SDK's
        // signature-check flag.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, CommonUtils.getWxAppId(this),
                false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Only SendAuth responses reach the login listener; any other response returns without effect.
     * With state finger_login, the listener gets the code on ERR_OK and null on any other error
     * code. With any other state it always gets null, so a waiting login is told it failed.
     */
    private void handleWxResponse(BaseResp resp){
        if(resp instanceof SendAuth.Resp){

            String code = ((SendAuth.Resp) resp).code;


            if("finger_login".equals(((SendAuth.Resp) resp).state)){

                //即为所需的code
                boolean successful = resp.errCode == BaseResp.ErrCode.ERR_OK;
                WeixinCodeListener weixinCodeListener = WeChatLogin.getInstance();
                if (weixinCodeListener != null) {
                    if (successful) {
                        weixinCodeListener.onCode(code);
                    } else {
                        weixinCodeListener.onCode(null);
                    }
                }

            }else {
                WeixinCodeListener listener = WeChatLogin.getInstance();
                if (listener != null) {
                    listener.onCode(null);
                }
            }

        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Runs before the switch so the login listener hears the result even when the ERR_OK
        // branch below finishes and returns early.
        handleWxResponse(baseResp);

        int result = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 登录授权成功时直接关闭，不提示也不回调分享
                if((baseResp instanceof SendAuth.Resp) && "finger_login".equals(((SendAuth.Resp) baseResp).state)) {
                    finish();
                    return;
                }
                result = R.string.errcode_success;
                ShareCallback callback = WeixinShare.getInstance().getCallback();
                if (callback != null) {
                    callback.onSuccess();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                callback = WeixinShare.getInstance().getCallback();
                if (callback != null) {
                    callback.onFailure();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                callback = WeixinShare.getInstance().getCallback();
                if (callback != null) {
                    callback.onFailure();
                }
                break;
            // In every branch, result holds a string resource id, so Toast.makeText below takes
            // the resource overload.
            default:
                result = R.string.errcode_unknown;
                callback = WeixinShare.getInstance().getCallback();
                if (callback != null) {
                    callback.onFailure();
                }
                break;
        }
        // If the activity is already finishing, no toast is shown; otherwise the toast is shown
        // and the activity is closed.
        if (!this.isFinishing()) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
