/*
 * Ensures the user has a role for a given interest, creating one on the server from the profile of
 * the role for the activity's current interest. RoleCallback gets code 0 when a role already
 * exists or is created, and 1 when the server rejects the request or it fails. On success, the
 * returned roles are merged into BaseApplication and a local broadcast is sent.
 */
package com.zenvolio.core.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.RolesV2CreateSimpleResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.List;

public class RoleCreator {

    public interface RoleCallback {

        void onResult(int code, List<UserRole> rolesList);
    }

    /**
     * Does nothing, and never calls the callback, when PendingStore.restartApp reinitializes the
     * app; otherwise creates the role with progress enabled.
     */
    public static void createRoleIfAbsent(final BaseActivity2 context,
                                          final long interestId, final RoleCallback callback) {
        if (PendingStore.restartApp(context)) return;

        createRole(context, interestId, true, callback);
    }

    public static void createRole(final BaseActivity2 context, final long interestId, boolean hasProgress, final RoleCallback callback) {
        UserRole role = BaseApplication.getUserRoleByInterestId(interestId);
        // An existing role returns code 0 with a null list, so a null list does not by itself mean
        // failure.
        if (role != null) {
            if (callback != null) {
                callback.onResult(0, null);
            }
            return;
        }

        ApiParam param = new ApiParam();
        param.setResponseClazz(RolesV2CreateSimpleResponse.class);
        param.setUrl(Url.ROLES_V2_CREATE_SIMPLE_URL);

        // Copies nickname, avatar path, sex, visibility and uid from the role for
        // context.getInterestId2(). That role must exist, because its getters are called directly.
        UserRole ur = BaseApplication.getCurrentUserRole(context.getInterestId2());
        param.putParam("deviceInfo", CommonUtils.getDeviceInfo());
        param.putParam("imgPath", ur.getImgPath());
        param.putParam("interestId", interestId);
        param.putParam("nickname", ur.getNickname());
        param.putParam("rolePublic", String.valueOf(ur.isRolePublic()));
        param.putParam("sex", ur.getSex());
        param.putParam("uid", ur.getUid());
        ApiRequest apiRequest = new ApiRequest<RolesV2CreateSimpleResponse>(param, new MyResponseListener<RolesV2CreateSimpleResponse>(context) {
            @Override
            public void onResponse(RolesV2CreateSimpleResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    BaseApplication.mergeUserRoles(response.getRolesList());
                    BaseApplication.setAvatars(response.getAvatars());
                    // Marks the application initialized and sends the LEFT_TOP_RED_DOT_SHOW local
                    // broadcast before the callback runs.
                    BaseApplication.initialized = Boolean.TRUE;
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.IndexActivity.LEFT_TOP_RED_DOT_SHOW"));
                    if (callback != null) {
                        callback.onResult(0, response.getRolesList());
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            }
        }, new MyResponseErrorListener(context) {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
        });

        context.sendRequestWithProgress(apiRequest, hasProgress);
    }


}
