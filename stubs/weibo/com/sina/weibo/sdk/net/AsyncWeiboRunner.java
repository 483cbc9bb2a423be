// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x, com.sina.weibo.sdk): only the members this project calls.
// No Weibo server is reachable from here: a request is not sent and its listener is not called.
package com.sina.weibo.sdk.net;

import android.content.Context;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
    }
}
