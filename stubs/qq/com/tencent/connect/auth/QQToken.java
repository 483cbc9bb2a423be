// Stand-in for the Tencent QQ Connect SDK (open_sdk, com.tencent.connect): only the members this project calls.
package com.tencent.connect.auth;

public class QQToken {

    private String openId;

    public String getOpenId() {
        return openId;
    }
}
