// Stand-in for the Tencent QQ Connect SDK (open_sdk, com.tencent.tauth): only the members this project calls.
// No QQ client is reachable from here: sign-in answers cancelled and every share answers an error
// saying QQ is not installed. Nothing is granted by this stand-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Error code given with the "not installed" answers. */
    private static final int ERROR_NOT_INSTALLED = -6;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public QQToken getQQToken() {
        return token;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
        }
    }
}
