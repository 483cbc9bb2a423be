// Stand-in for the Tencent QQ Connect SDK (open_sdk, com.tencent.connect): only the members this project calls.
// Without a QQ client there is no signed-in user, so the profile request answers an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ user is not signed in"));
        }
    }
}
