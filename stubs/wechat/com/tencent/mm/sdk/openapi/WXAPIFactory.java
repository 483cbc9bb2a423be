// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk): only the members this project calls.
// No WeChat client is reachable from here: the api reports WeChat as not installed, sends nothing,
// and never calls a handler back, so no login, share or payment is granted by this stand-in.
// Only a test's own call to answerForTest makes it act as an installed client: like the client, it
// then answers a request by opening the app's <package>.wxapi.WXEntryActivity (WXPayEntryActivity
// for a payment), and handleIntent there hands the answer to the activity's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";
    /** Answer types: 1 sign-in, 2 message (share), 5 payment. */
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_PAY = 5;

    /** Null while WeChat is not installed (always, unless a test set an answer). */
    private static Integer answerErrCode;
    private static String answerAuthCode;

    private WXAPIFactory() {
    }

    /**
     * Test hook; nothing in src/main calls it. From now on WeChat counts as installed and answers
     * every request with errCode (BaseResp.ErrCode: 0 granted/paid, -2 cancelled ...) and, for a
     * granted sign-in, authCode. A null errCode makes WeChat not installed again.
     */
    public static void answerForTest(Integer errCode, String authCode) {
        answerErrCode = errCode;
        answerAuthCode = authCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context == null || context.getApplicationContext() == null
                    ? context : context.getApplicationContext();
        }

        @Override
        public boolean isWXAppInstalled() {
            return answerErrCode != null;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || req == null || context == null) {
                return false;
            }
            int type = req instanceof SendAuth.Req ? TYPE_AUTH : req instanceof PayReq ? TYPE_PAY : TYPE_MESSAGE;
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(pkg, pkg + (type == TYPE_PAY ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, type);
            answer.putExtra(EXTRA_ERR_CODE, answerErrCode.intValue());
            if (type == TYPE_AUTH) {
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (answerErrCode.intValue() == BaseResp.ErrCode.ERR_OK) {
                    answer.putExtra(EXTRA_CODE, answerAuthCode);
                }
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, TYPE_MESSAGE);
            BaseResp resp;
            if (type == TYPE_AUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new Answer(type);
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }

    /** The answer to a share or a payment. */
    private static class Answer extends BaseResp {

        private final int type;

        Answer(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
