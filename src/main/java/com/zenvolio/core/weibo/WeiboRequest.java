/*
 * Base for Weibo API calls that act with a user's OAuth2 token. Subclasses keep the context, app
 * key and token passed at construction and call executeRequest. That method adds the token as
 * access_token and runs the request asynchronously through AsyncWeiboRunner.
 */
package com.zenvolio.core.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 *	微博的一些与用户身份相关的请求的封装
 */
public abstract class WeiboRequest {
    
    private static final String TAG = WeiboRequest.class.getName();
    
    protected Context context;
    protected String appKey;
    protected Oauth2AccessToken accessToken;
    
    public WeiboRequest(Context context,
            String appKey, Oauth2AccessToken accessToken) {
        
        this.context      = context;
        this.appKey       = appKey;
        this.accessToken  = accessToken;
    }
    
    /**
     * A null token, params or listener, or an empty url or method, makes the call log an error and
     * return without ever invoking the listener.
     */
    protected void executeRequest(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        if (accessToken == null || TextUtils.isEmpty(url) || params == null ||
                TextUtils.isEmpty(httpMethod) || listener == null) {
            LogUtil.e(TAG, "Argument error!");
            return ;
        }
        
        // The token is put into the caller's params object itself, so a reused WeiboParameters
        // already carries access_token.
        params.put("access_token", accessToken.getToken());
        
        new AsyncWeiboRunner(context).requestAsync(url, params, httpMethod, listener);
    }
    
}
