// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x, com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
