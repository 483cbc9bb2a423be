/*
 * On any broadcast it receives, registers the app with the WeChat SDK using the key from string
 * resources, and it creates a new API instance on each call.
 */
package com.zenvolio.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.core.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxRegisterReceiver extends BroadcastReceiver {
    public WxRegisterReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WXAPIFactory.createWXAPI(context, null).registerApp(context.getString(R.string.weixin_key));
    }
}
