/*
 * Runs QQ sign-in and then registers or logs in the QQ user on the app's server. login stores the
 * calling activity, opens the Tencent authorization, and QqLoginListener passes the resulting
 * QQToken to registerQqUser, which posts a registration request. A good server reply stores the
 * user id and hands the response to a LoginFlow. If the reply has no roles, createRoleFromQq also
 * fetches the QQ profile and opens CreateRoleActivity. The activity, the Tencent client and the
 * lazily built LoginFlow are shared fields, so login must be called before any other path runs.
 */
package com.zenvolio.app.login;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserOfThreeResponse;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.weibo.ThirdUserInfo;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.PrefsUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.security.SecureRandom;

public class QqLoginHelper {

    private BaseActivity2 activity;
    private Tencent authClient;
    private LoginFlow selectorDialog;

    /**
     * Builds the request from the QQ open id and the device; the outcome arrives asynchronously in
     * the two listeners below.
     */
    private void registerQqUser(QQToken qqInfo) {
        ApiParam apiParam = new ApiParam("");
        apiParam.setUrl(MallApiUrls.REGISTER_V2_CREATE_USER_OF_THREE);
        apiParam.setResponseClazz(RegisterV2CreateUserOfThreeResponse.class);
        apiParam.putParam("deviceInfo", CommonUtils.getDeviceInfo(3));
        apiParam.putParam("loginName", qqInfo.getOpenId());
        try {
            // Random value in 100000..999999: nextDouble in [0,1) times 9 plus 1 falls in [1,10),
            // times 100000 gives [100000,1000000), and the cast truncates it, so 0.5 yields
            // 550000.
            int i = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
            String s = qqInfo.getOpenId() + "&FINGER&" + i;
            apiParam.putParam("password", CipherUtils.encrypt(s, "CIPHER_KEY_PLACEHOLDER"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceIdHelper helper = new DeviceIdHelper(activity);
        apiParam.putParam("registImei", helper.getDeviceUuid().toString());
        ApiRequest request = new ApiRequest<>(apiParam,
                new MyResponseListener<RegisterV2CreateUserOfThreeResponse>(activity,
                        false) {
                    @Override
                    public void onResponse(RegisterV2CreateUserOfThreeResponse response) {
                        super.onResponse(response);
                        // A reply with no last-used role and uid 0 is treated as empty; this check
                        // comes before isSuccess, and both failure paths clear the login token.
                        if (response.getLastUsedRole() == null && response.getUid() == 0) {
                            activity.hideProgress();
                            AppApplication.setLoginToken(null);
                            CommonUtils.showToast(activity, "服务器返回数据失败");
                            return;
                        }
                        if (!response.isSuccess()) {
                            activity.hideProgress();
                            AppApplication.setLoginToken(null);
                            CommonUtils.showToast(AppApplication.getContext(), "登录失败");
                            return;
                        }
                        // Clears the stored user name, then records the new uid and saves the
                        // server's loginName under the bind-phone key.
                        PrefsUtil.putString3("login_username", "");
                        AppApplication.setUserId(response.getUid());
                        PrefsUtil.putString3(
                                "account_bind_phone",
                                response.getLoginName());
                        // A missing or empty role list starts the profile fetch and role creation;
                        // the LoginFlow step below still runs afterwards.
                        if (response.getRoles() == null
                                || response.getRoles().size() == 0) {
                            long uid = response.getUid();
                            createRoleFromQq(qqInfo, uid);
                        }
                        // Created once and reused on later replies; its second argument is 2 while
                        // the activity's visibleFlag is set and 0 otherwise.
                        if (selectorDialog == null) {
                            selectorDialog = new LoginFlow(
                                    activity,
                                    activity.visibleFlag ? 2 : 0);
                        }
                        selectorDialog.login(response, -1);
                    }

                },
                new MyResponseErrorListener(activity) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        AppApplication.setLoginToken(null);
                        // The failure toast is shown only when a network connection is reported;
                        // the login token is cleared in either case.
                        if (NetworkReceiver.isNetworkAvailable()) {
                            CommonUtils.showToast(AppApplication.getContext(), "登录失败");
                        }
                    }
                }
        );

        activity.sendRequest(request);
    }

    /**
     * Requests the QQ profile with the token; every outcome hides the progress, and only a ret of
     * 0 leads on to role creation.
     */
    private void createRoleFromQq(final QQToken qqInfo, final long uid) {
        UserInfo mInfo = new UserInfo(activity.getApplicationContext(), qqInfo);
        mInfo.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                activity.hideProgress();
                Toast.makeText(activity.getApplicationContext(), "用户信息获取失败", Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(UiError uiError) {
                activity.hideProgress();
                Toast.makeText(activity.getApplicationContext(), "用户信息获取失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(Object result) {
                activity.hideProgress();
                JSONObject response = (JSONObject) result;
                if (response.optInt("ret") != 0) {
                    Toast.makeText(activity.getApplicationContext(), "用户信息获取失败", Toast.LENGTH_LONG).show();
                } else {
                    ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
                    thirdUserInfo.nickname = (response.optString("nickname"));
                    thirdUserInfo.thirdId = qqInfo.getOpenId();
                    thirdUserInfo.avatarUrl = (response.optString("figureurl_qq_2"));
                    // Both the small and the large avatar take the same figureurl_qq_2 value.
                    thirdUserInfo.largeAvatarUrl = (response.optString("figureurl_qq_2"));
                    // Only the exact value 男 maps to "m"; any other value, including a missing
                    // gender (optString gives ""), maps to "f".
                    if (response.optString("gender").equals("男")) {
                        thirdUserInfo.gender = "m";
                    } else {
                        thirdUserInfo.gender = "f";
                    }
                    // Passes the app's main color when one is present, otherwise 0L.
                    if (CommonUtils.hasMainColor(activity)) {
                        long mainColor = CommonUtils.getMainColor((Context) activity);
                        CreateRoleActivity.start(activity, mainColor, uid,
                                thirdUserInfo.thirdId, thirdUserInfo);
                    } else {
                        CreateRoleActivity.start(activity, 0L, uid, thirdUserInfo.thirdId,
                                thirdUserInfo);
                    }
                    // Earlier activities are finished only when visibleFlag is set, but the
                    // current activity is always finished.
                    if (activity.visibleFlag) {
                        activity.finishPreviousActivities();
                    }
                    activity.finish();
                }
            }
        });

    }

    /**
     * Does nothing until a registration reply has created the LoginFlow.
     */
    public void cancelDialog() {
        if (selectorDialog != null) {
            selectorDialog.cancelTasks();
        }
    }

    /**
     * Stores the activity that every callback uses, and builds a new Tencent client on each call
     * from the qq_key resource.
     */
    public void login(BaseActivity2 activity) {
        this.activity = activity;
        activity.showProgress2();
        authClient = Tencent.createInstance(activity.getString(R.string.qq_key),
                activity.getApplicationContext());
        authClient.login(activity, "get_info,get_simple_userinfo,get_user_info,add_t", new QqLoginListener());
    }

    private class QqLoginListener implements IUiListener {
        @Override
        public void onCancel() {
            activity.hideProgress();
            Toast.makeText(activity.getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(activity.getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
            activity.hideProgress();
        }

        @Override
        public void onComplete(Object result) {
            JSONObject response = (JSONObject) result;
            // A non-zero ret counts as failure; on success the progress stays visible while
            // registerQqUser carries the token on.
            if (response.optInt("ret") != 0) {
                activity.hideProgress();
                Toast.makeText(activity.getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
            } else {
                QQToken client = authClient.getQQToken();
                //登录成功
                registerQqUser(client);
            }
        }

    }

}
