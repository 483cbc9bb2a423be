package com.zenvolio.app.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zenvolio.core.util.CommonUtils;

/**
 * Weibo sign-in button: a tap asks Weibo for an authorization (single sign-on), whose answer goes
 * to the listener WeiboLogin set. The screen hands its onActivityResult (request 32973) to
 * onActivityResult here.
 */
public class LoginButton extends Button implements View.OnClickListener {

    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    private SsoHandler ssoHandler;
    private WeiboAuthListener authListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * A null listener detaches the button from its sign-in.
     */
    public void setAuthListener(Activity activity, WeiboAuthListener listener) {
        this.authListener = listener;
        if (listener == null || activity == null) {
            ssoHandler = null;
            return;
        }
        ssoHandler = new SsoHandler(activity, new AuthInfo(activity,
                CommonUtils.getWeiboAppKey(activity), REDIRECT_URL, SCOPE));
    }

    @Override
    public void onClick(View v) {
        if (ssoHandler != null && authListener != null) {
            ssoHandler.authorize(authListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
