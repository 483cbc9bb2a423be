package com.zenvolio.core.config;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;

/**
 * Switches of optional functions.
 */
public class FunctionConfig {

    /**
     * Sharing into the feed of an interest needs a role there to post as.
     */
    public static boolean isForbiddenFeedShare(long interestId) {
        return BaseApplication.getCurrentUserRole(interestId) == null;
    }

    /** QQ sharing is offered when a QQ app id is configured. */
    public static boolean isSupportQQShare() {
        return !TextUtils.isEmpty(BaseApplication.getContext().getString(ResourceIds.string.qq_key));
    }

    /** Weibo sharing is offered when a Weibo app key is configured. */
    public static boolean isSupportWeiboShare() {
        return !TextUtils.isEmpty(CommonUtils.getWeiboAppKey(BaseApplication.getContext()));
    }

}
