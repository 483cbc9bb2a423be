/*
 * Signs in through Weibo for a login screen. The constructor attaches an AuthListener to the
 * screen's LoginButton. When authorization yields a valid token, its token and uid are saved to
 * prefs, and registerWeiboUser posts them with device details. A successful reply sets the user id
 * and continues in a LoginFlow created on first use. loginWithSavedToken sends the same request
 * from the saved pair without any authorization UI. release detaches the listener, cancels the
 * flow and drops the activity, which the callbacks check before touching the UI.
 */
package com.zenvolio.app.login.weibo;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserOfThreeResponse;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app.view.common.LoginButton;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.PrefsUtil;

/**
 * Weibo sign-in of a login screen: the screen's LoginButton runs the Weibo authorization, the
 * token it yields is kept in the prefs and registered with the server, and the reply goes to
 * LoginFlow as in the QQ sign-in. loginWithSavedToken signs in again with a kept token.
 */
public class WeiboLogin {

    /**
     * These prefs keys are written in AuthListener.onComplete and read back in
     * loginWithSavedToken. Both values must be present for a sign-in from saved values.
     */
    private static final String KEY_TOKEN = "weibo_access_token";
    private static final String KEY_UID = "weibo_uid";

    private BaseActivity2 activity;
    private LoginButton loginButton;
    private LoginFlow loginFlow;

    public WeiboLogin(BaseActivity2 activity, LoginButton loginButton) {
        this.activity = activity;
        this.loginButton = loginButton;
        // A null button is accepted. No authorization can then start from this object, and only
        // loginWithSavedToken can sign in.
        if (loginButton != null) {
            loginButton.setAuthListener(activity, new AuthListener());
        }
    }

    /**
     * Does nothing when no token was kept.
     */
    public void loginWithSavedToken() {
        String token = PrefsUtil.getString3(KEY_TOKEN, null);
        String uid = PrefsUtil.getString3(KEY_UID, null);
        // A request is sent only if both values are non-empty. Unlike the authorization path, this
        // path does not call showProgress2 first.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
            registerWeiboUser(uid, token);
        }
    }

    private void registerWeiboUser(String weiboUid, String token) {
        ApiParam apiParam = new ApiParam("");
        apiParam.setUrl(MallApiUrls.REGISTER_CREATE_WEIBO_USER);
        apiParam.setResponseClazz(RegisterV2CreateUserOfThreeResponse.class);
        apiParam.putParam("deviceInfo", CommonUtils.getDeviceInfo(4));
        // The Weibo uid is sent as the login name, paired with the access token.
        apiParam.putParam("loginName", weiboUid);
        apiParam.putParam("accessToken", token);
        apiParam.putParam("registImei", new DeviceIdHelper(activity).getDeviceUuid().toString());
        ApiRequest request = new ApiRequest<>(apiParam,
                new MyResponseListener<RegisterV2CreateUserOfThreeResponse>(activity, false) {
                    @Override
                    public void onResponse(RegisterV2CreateUserOfThreeResponse response) {
                        super.onResponse(response);
                        // A reply that arrives after release is ignored.
                        if (activity == null) {
                            return;
                        }
                        // A failed reply clears the app's access token, but the saved Weibo token
                        // and uid stay in prefs, so a later loginWithSavedToken retries with them.
                        if (!response.isSuccess()) {
                            activity.hideProgress();
                            AppApplication.setAccessToken(null);
                            CommonUtils.showToast(AppApplication.getContext(), "登录失败");
                            return;
                        }
                        PrefsUtil.putString3("login_username", "");
                        AppApplication.setUserId(response.getUid());
                        // A LoginFlow is created once per instance, and visibleFlag is read only
                        // when the first successful reply arrives.
                        if (loginFlow == null) {
                            loginFlow = new LoginFlow(activity, activity.visibleFlag ? 2 : 0);
                        }
                        loginFlow.login(response, -1);
                    }
                },
                new MyResponseErrorListener(activity) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network error also clears the access token. The progress is hidden
                        // only while a screen is attached.
                        AppApplication.setAccessToken(null);
                        if (activity != null) {
                            activity.hideProgress();
                        }
                    }
                });
        activity.sendRequest(request);
    }

    /**
     * Called from the screen's onDestroy.
     */
    public void release() {
        // This must run before activity is set to null, because the button call takes the activity
        // as its first argument.
        if (loginButton != null) {
            loginButton.setAuthListener(activity, null);
        }
        if (loginFlow != null) {
            loginFlow.cancelTasks();
        }
        activity = null;
    }

    /**
     * A non-static inner class, so every callback reads the outer activity field that release
     * clears.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The token is parsed before the activity check, and after release the result is
            // discarded.
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            if (activity == null) {
                return;
            }
            // Only a token the SDK reports as session-valid is saved and sent. A missing or
            // invalid one just shows the failure toast.
            if (token != null && token.isSessionValid()) {
                PrefsUtil.putString3(KEY_TOKEN, token.getToken());
                PrefsUtil.putString3(KEY_UID, token.getUid());
                activity.showProgress2();
                registerWeiboUser(token.getUid(), token.getToken());
            } else {
                CommonUtils.showToast(activity, "登录失败");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (activity != null) {
                activity.hideProgress();
                CommonUtils.showToast(activity, "登录失败");
            }
        }

        @Override
        public void onCancel() {
            if (activity != null) {
                activity.hideProgress();
            }
        }
    }
}
