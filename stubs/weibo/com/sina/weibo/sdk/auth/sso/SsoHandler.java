// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x, com.sina.weibo.sdk): only the members this project calls.
// No Weibo client is reachable from here: authorization answers cancelled, so sign-in is never
// granted by this stand-in, and there is no client result to deliver.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
