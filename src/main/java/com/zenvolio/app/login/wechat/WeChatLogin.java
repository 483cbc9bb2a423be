/*
 * Takes the WeChat authorization code for a login screen and exchanges it with the server for an
 * account. The constructor stores itself in the static slot that getInstance returns, so only the
 * most recently created object receives codes. onCode either reports a refusal (a null code) or
 * posts the code with device details. A successful reply sets the user id and continues in a
 * LoginFlow that is created on first use. release empties the slot only if it still points here
 * and drops the activity, which onCode and both reply listeners check before touching the UI.
 */
package com.zenvolio.app.login.wechat;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserOfThreeResponse;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.pay.WeixinCodeListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.PrefsUtil;

/**
 * WeChat sign-in of a login screen. The screen creates it before WeixinShare.login() asks WeChat
 * for an authorization; WXEntryActivity then hands the code (or null when WeChat refused) to the
 * latest instance through getInstance(). The code is registered with the server and the reply
 * goes to LoginFlow, as in the QQ sign-in.
 */
public class WeChatLogin implements WeixinCodeListener {

    /**
     * The slot is static so that a callback arriving in another component can find the listener.
     * Each constructor call replaces it.
     */
    private static WeChatLogin instance;

    private BaseActivity2 activity;
    private LoginFlow loginFlow;

    public WeChatLogin(BaseActivity2 activity) {
        this.activity = activity;
        // Overwrites any earlier instance, so a second login screen takes over code delivery from
        // the first.
        instance = this;
    }

    public static WeixinCodeListener getInstance() {
        return instance;
    }

    @Override
    public void onCode(String code) {
        // activity is null after release, so a code that arrives once the screen is gone is
        // dropped.
        if (activity == null) {
            return;
        }
        // A refused authorization hides the progress and shows the failure toast without
        // contacting the server.
        if (code == null) {
            activity.hideProgress();
            CommonUtils.showToast(activity, "登录失败");
            return;
        }
        registerWeixinUser(code);
    }

    private void registerWeixinUser(String code) {
        ApiParam apiParam = new ApiParam("");
        apiParam.setUrl(MallApiUrls.REGISTER_CREATE_WX_USER);
        apiParam.setResponseClazz(RegisterV2CreateUserOfThreeResponse.class);
        apiParam.putParam("deviceInfo", CommonUtils.getDeviceInfo(2));
        apiParam.putParam("code", code);
        apiParam.putParam("registImei", new DeviceIdHelper(activity).getDeviceUuid().toString());
        ApiRequest request = new ApiRequest<>(apiParam,
                new MyResponseListener<RegisterV2CreateUserOfThreeResponse>(activity, false) {
                    @Override
                    public void onResponse(RegisterV2CreateUserOfThreeResponse response) {
                        super.onResponse(response);
                        // The server reply can arrive after release, so the activity is checked
                        // again here instead of relying on the check in onCode.
                        if (activity == null) {
                            return;
                        }
                        // A failed reply clears the access token, and the toast uses the
                        // application context.
                        if (!response.isSuccess()) {
                            activity.hideProgress();
                            AppApplication.setAccessToken(null);
                            CommonUtils.showToast(AppApplication.getContext(), "登录失败");
                            return;
                        }
                        PrefsUtil.putString3("login_username", "");
                        AppApplication.setUserId(response.getUid());
                        // A LoginFlow is created once per instance and reused for later replies.
                        // The visibleFlag seen at the first successful reply is the one that
                        // counts.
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
                        // only while a screen is still attached.
                        AppApplication.setAccessToken(null);
                        if (activity != null) {
                            activity.hideProgress();
                        }
                    }
                });
        activity.sendRequest(request);
    }

    /**
     * Called from the screen's onDestroy: later codes no longer reach this screen.
     */
    public void release() {
        // Empties the static slot only if no newer instance has replaced this one, so releasing an
        // older screen cannot cut off a newer one.
        if (instance == this) {
            instance = null;
        }
        if (loginFlow != null) {
            // Cancels LoginFlow's pending tasks so they do not act for the departing screen.
            loginFlow.cancelTasks();
        }
        activity = null;
    }
}
