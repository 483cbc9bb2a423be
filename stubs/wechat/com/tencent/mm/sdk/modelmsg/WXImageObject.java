// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk): only the members this project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
}
