package com.zenvolio.core.network.restful.api.request.config;

import com.zenvolio.core.util.CommonUtils;

/**
 * The app's User-Agent header; the same text the Volley requests send (CommonUtils.getUserAgent).
 */
public class UserAgent {

    private static final UserAgent INSTANCE = new UserAgent();

    public static UserAgent singleton() {
        return INSTANCE;
    }

    public String toUserAgent() {
        return CommonUtils.getUserAgent();
    }

}
