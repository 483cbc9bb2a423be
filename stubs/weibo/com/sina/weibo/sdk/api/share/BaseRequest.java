// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x, com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
