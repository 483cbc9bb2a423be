package com.zenvolio.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.core.R;
import com.tencent.mm.sdk.f.c_2;

public class WxRegisterReceiver extends BroadcastReceiver {
    public WxRegisterReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on any broadcast delivered here, whatever its action, passing the key from string
        // resources.
        c_2.a(context, null).a(context.getString(R.string.weixin_key));
    }
}
