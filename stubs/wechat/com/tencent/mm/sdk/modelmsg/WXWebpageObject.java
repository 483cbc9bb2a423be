// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk): only the members this project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
