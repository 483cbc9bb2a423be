/*
 * Sends a POST to the Weibo OAuth2 revoke endpoint with the app key. executeRequest adds the
 * stored access token, and the result arrives asynchronously at the given listener.
 */
package com.zenvolio.core.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class RevokeTokenRequest extends WeiboRequest{

    public RevokeTokenRequest(Context context,
            String appKey, Oauth2AccessToken accessToken){
        
        super(context, appKey, accessToken);
        
    }
    
    /**
     * If the token or listener is null, executeRequest logs and returns, so nothing is sent.
     */
    public void revokeToken(RequestListener listener) {
        // 网络请求的路径
        String URL = "https://api.weibo.com/oauth2/revokeoauth2";
        // 请求的参数
        WeiboParameters params = new WeiboParameters(appKey);
        // 执行该请求
        executeRequest(URL, params, "POST", listener);
    }
}
