/*
 * Settings screen that opens the general settings, feedback, account and about screens, checks the
 * server for a new app version and handles logout. checkVersion runs once silently from onCreate
 * and fills hasNewVersion and latestVersion. onClick reads those fields for the check-update row,
 * so a click made before the reply arrives starts a second check, one that shows a toast when the
 * app is already current. Logout saves the current user's nickname and avatar path, clears the
 * access token, reports RESULT_OK and finishes.
 */
package com.zenvolio.core.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.account.activity.AccountInfoActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.update.AppVersionV2;
import com.zenvolio.core.util.ApkDownloader;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;

public class SettingActivity extends TitleBarActivity {

    /**
     * Has three states: null until a version reply is handled, then true or false. A failed check
     * leaves it null, so the next click on the check row tries again.
     */
    private Boolean hasNewVersion;
    /**
     * Set only in the same branch that makes hasNewVersion true, so it is non-null whenever the
     * update dialog is built.
     */
    private AppVersionV2 latestVersion;

    /**
     * showLatestTip is true only for a check the user started, so the silent check at startup
     * never shows the up-to-date toast.
     */
    private void checkVersion(final boolean showLatestTip) {
        ApiParam apiParam = new ApiParam();
        apiParam.setMethod(0);
        apiParam.setResponseClazz(AppVersionV2.class);
        apiParam.setUrl(Url.APP_VERSION_URL);
         sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener(this) {
            public void onVersionLoaded(AppVersionV2 entity) {
                super.onResponse(entity);
                // Any mismatch counts as new. A server code of 42 against an installed 41 gives
                // true, and so does a server code of 40 against an installed 41.
                hasNewVersion = entity.getVersionCode() != ScreenUtils.getAppVersionCode(SettingActivity.this);
                if (hasNewVersion) {
                    findViewById(ResourceIds.Id.new_version_tv).setVisibility(View.VISIBLE);
                    latestVersion = entity;
                } else if (showLatestTip) {
                    CommonUtils.showToast(getApplicationContext(), "当前版本为最新版本");
                }
            }

            @Override
            public void onResponse(Object response) {
                // Casts the untyped response to the class given to setResponseClazz and hands it
                // to onVersionLoaded.
                onVersionLoaded((AppVersionV2) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.settings) {
            startActivity(new Intent(this, CommonSettingActivity.class));
        } else if (id == ResourceIds.Id.feedback) {
            startActivity(new Intent(this, SuggestSubmitActivity.class));
        } else if(id == ResourceIds.Id.tvAccountInfo) {
            startActivity(new Intent(this,AccountInfoActivity.class));
        } else if (id == ResourceIds.Id.about) {
            startActivity(new Intent(this, AppAboutActivity.class));
        } else if (id == ResourceIds.Id.exit) {
            // Logout confirmation. The first button only closes the dialog; the second, drawn in
            // red, performs the logout.
            final TextDialog exitDialog = new TextDialog().create(this);
            exitDialog.setTitle("退出登录后不会删除任何历史数据");
            exitDialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.addButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    // Nickname and avatar are read from the current user role before the access
                    // token is cleared, keeping them for the history account list. The avatar is
                    // stored against the saved login username.
                    PrefsUtil.putString3("login_nickname", BaseApplication.getCurrentUserRole(interestId).getNickname());
                    HistoryAccountHandler.updateUserImg(PrefsUtil.getString3("login_username", null),
                            BaseApplication.getCurrentUserRole(interestId).getImgPath());
                    BaseApplication.setAccessToken((String) null);
                    // RESULT_OK tells the calling screen that a logout happened.
                    setResult(RESULT_OK);
                    ((BaseApplication) getApplication()).initContext(SettingActivity.this, false);
                    finish();
                }
            }, getResources().getColor(ResourceIds.ColorRes2.red));
        } else if (id == ResourceIds.Id.check_new_tv) {
            // No reply has been handled yet, so the check runs now with the tip enabled. Its
            // result only shows the badge or a toast, not this dialog, so a second click is needed
            // to open it.
            if (hasNewVersion == null) {
                checkVersion(true);
            } else if (hasNewVersion) {
                final TextDialog updateTipDialog = new TextDialog();
                updateTipDialog.create(this);
                updateTipDialog.setTitle(latestVersion.getUpdateTip());
                updateTipDialog.setHead(latestVersion.getUpdateTitle());
                updateTipDialog.addButton("稍后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTipDialog.dismiss();
                    }
                });
                updateTipDialog.addButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts downloading from the address in the latest reply, then closes the
                        // dialog.
                        ApkDownloader.getInstance().download(latestVersion.getUrl());
                        updateTipDialog.dismiss();
                    }
                });
            } else {
                CommonUtils.showToast(this, "当前版本为最新版本");
            }
        } else {
            // Any other id falls through to the base class handler.
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_setting);
        setTitle2("设置");
        findViewById(ResourceIds.Id.exit).setOnClickListener(this);
        findViewById(ResourceIds.Id.about).setOnClickListener(this);
        findViewById(ResourceIds.Id.settings).setOnClickListener(this);
        findViewById(ResourceIds.Id.feedback).setOnClickListener(this);
        findViewById(ResourceIds.Id.check_new_tv).setOnClickListener(this);
        // A boolean resource can hide the account row, but its click listener is still registered.
        if (getResources().getBoolean(ResourceIds.BoolRes.hide_account_info))
            findViewById(ResourceIds.Id.tvAccountInfo).setVisibility(View.GONE);
        findViewById(ResourceIds.Id.tvAccountInfo).setOnClickListener(this);
        // Silent check at startup so the new-version badge can appear without any user action.
        checkVersion(false);
    }

}
