// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk): only the members this project calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0 = chat session, 1 = timeline. */
        public int scene;
    }
}
