// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x, com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
