/*
 * Turns cards and operate actions into screen launches, keyed by card type and action id.
 * handleCard either decodes a type-0 card's click JSON into an OperateAction and passes it to
 * handleAction, or handles type 31 itself. handleAction switches on the id to start an activity,
 * open the home screen with the id as an extra, or show a dialog whose choices post a ban request
 * through the activity. A false return means the type or id had no case.
 */
package com.zenvolio.core.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.circle.activity.CirclesRecommendActivity;
import com.zenvolio.core.circle.activity.NearbyCirclesActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.activity.FriendAddActivity;
import com.zenvolio.core.contacts.activity.NearbyUsersActivity;
import com.zenvolio.core.contacts.activity.RecommendUsersActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.launch.ActivityLauncher;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.view.dialog.ListDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultActionHandler implements ActionHandler {

    @Override
    public boolean handleCard(BaseActivity2 activity, CommonCard card) {
        boolean success = false;
        // A type-0 card carries a serialized OperateAction in its click data; a null parse result
        // returns false without calling handleAction.
        if(card.getCardType() == 0) {   // 0表示动作卡
            OperateAction action = GsonUtil.gson.fromJson(card.getCardClick(), OperateAction.class);
            success = action != null && handleAction(activity, action);
        } else {
            // Card types other than 0 and 31 leave success false.
            switch (card.getCardType()) {
                // Type 31 reads the circle id from the click JSON; optLong gives 0 when the key is
                // absent, and success is still set to true after a JSONException.
                case 31:
                    try {
                        JSONObject jasonObject = new JSONObject(card.getCardClick());
                        long cid = jasonObject.optLong("id");
                        Intent intent = new Intent(activity, CircleInfoActivity.class);
                        intent.putExtra("apiCid", cid);
                        // The channel extra is derived from the same circle id, so both extras
                        // refer to one circle.
                        intent.putExtra("channel_id", ChatActivity.getClubChannelId(cid));
                        activity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    success = true;
                    break;
            }
        }
        return success;
    }

    @Override
    public boolean handleAction(BaseActivity2 activity, OperateAction action) {
        // Starts true and only the default branch clears it, so any listed id reports success even
        // when a parse inside its case fails.
        boolean success = true;
        // The NEW_TASK and CLEAR_TOP flags reach only the cases that launch mIntent itself (2, 7
        // and 9); case 14 replaces mIntent, and the other cases build their own intents without
        // these flags.
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (action.getAid()) {
            case 1:
                // Ids 1, 3, 4, 5, 8 and 10 all open the home screen and pass the id along as the
                // "action" extra.
                launchHomeActivity(activity, action.getAid());
                break;
            case 2:       // h5界面
                mIntent.setClass(activity,H5Activity.class);
                mIntent.putExtra("url",action.getP());
                activity.startActivity(mIntent);
                break;
            case 3:
                launchHomeActivity(activity, action.getAid());
                break;
            case 4:
                launchHomeActivity(activity, action.getAid());
                break;
            case 5:
                launchHomeActivity(activity, action.getAid());
                break;
            case 7: // 直播界面
                mIntent.setClass(activity, VideoPlayNewVersionActivity.class);
                mIntent.putExtra("room_number", action.getP());
                activity.startActivity(mIntent);
                break;
            case 8:
                launchHomeActivity(activity, action.getAid());
                break;
            case 9:    // 好友添加
                mIntent.setClass(activity, FriendAddActivity.class);
                activity.startActivity(mIntent);
                break;
            case 10:
                launchHomeActivity(activity, action.getAid());
                break;
            case 14:
                // A missing or non-numeric p leaves roleId at -1, which is still passed to the
                // role screen; for example p "abc" yields -1 and "42" yields 42.
                long roleId = -1;
                try {
                    roleId = Long.parseLong(action.getP());
                } catch (NumberFormatException e) {
                }
                mIntent = RoleIntentFactory.createRoleIntent(activity, roleId);
                activity.startActivity(mIntent);
                break;
            case 15:
                // The circle screen opens only when PendingStore.restartApp returns false;
                // otherwise nothing is launched here, but the case still reports success.
                if(!PendingStore.restartApp(activity)) {
                    Intent intent = new Intent(activity, CircleInfoActivity.class);
                    // As in case 14, an unparsable p falls back to -1 for both the id and the
                    // channel extra.
                    long cid = -1;
                    try {
                        cid = Long.parseLong(action.getP());
                    } catch (NumberFormatException e) {
                    }
                    intent.putExtra("apiCid", cid);
                    intent.putExtra("channel_id", ChatActivity.getClubChannelId(cid));
                    activity.startActivity(intent);
                }
                break;
            case 16:
                activity.startActivity(new Intent(activity, NearbyUsersActivity.class));
                break;
            case 17:
                activity.startActivity(new Intent(activity, NearbyCirclesActivity.class));
                break;
            case 41:        // 进入某个直播间
                try {
                    Intent intent = new Intent(activity,VideoPlayNewVersionActivity.class);
                    String param = action.getP();
                    // Here p is JSON with roomNo and source; any exception, including one from a
                    // null or malformed p, is printed and the screen is not opened.
                    JSONObject object = new JSONObject(param);
                    intent.putExtra("room_number",object.optString("roomNo"));
                    // optInt gives 0 when source is absent.
                    intent.putExtra("from",object.optInt("source"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 42:
                activity.startActivity(new Intent(activity, CirclesRecommendActivity.class));
                break;
            case 43:
                activity.startActivity(new Intent(activity, RecommendUsersActivity.class));
                break;
            case 55:
                // p must be JSON holding the target role id under rid; on a parse error no dialog
                // is built.
                String param = action.getP();
                try {
                    showBanDialog(activity, new JSONObject(param).optLong("rid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    /**
     * Builds a three-item list: the first two items call banUser for the given role with status 3
     * and 5 and then dismiss, and the last item only dismisses.
     */
    private void showBanDialog(final BaseActivity2 activity, final long roleId) {
        final ListDialog dialog = new ListDialog().create(activity);
        dialog.setTitle("操作提示");
        dialog.addItem("禁言", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banUser(activity, roleId, 3);
                dialog.dismiss();
            }
        });
        dialog.addItem("黑名单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banUser(activity, roleId, 5);
                dialog.dismiss();
            }
        });
        dialog.addItem("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Cancelling restores the activity's immersive UI; dismissing through an item click does
        // not fire this listener.
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.setImmersiveUi();
            }
        });
    }

    /**
     * Shared by the home-screen ids; the target class comes from ActivityLauncher, so it must be
     * configured before these ids are handled.
     */
    private void launchHomeActivity(BaseActivity2 activity, int action) {
        Intent intent = ActivityLauncher.createIntent(activity);
        intent.putExtra("action", action);
        activity.startActivity(intent);
    }

    /**
     * Posts the ban with the current user's role id and interest id for the activity's interest,
     * plus the target rid and the status chosen in the dialog.
     */
    private void banUser(final BaseActivity2 activity, long rid, int status) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.USERS_BAN_URL);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.putParam("status", status);
        param.putParam("rid", rid);
        param.putParam("iid", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse response) {
                // The base listener runs first, then isSuccess picks between the success and
                // failure messages.
                super.onResponse(response);
                if(response.isSuccess()) {
                    CommonUtils.showMessage(activity, "举报成功");
                } else {
                    CommonUtils.showMessage(activity, "操作失败");
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show the same failure message as an unsuccessful
                // response.
                super.onErrorResponse(error);
                CommonUtils.showMessage(activity, "操作失败");
            }
        });
        // The request is handed to the activity to send; results arrive through the two listeners
        // above.
        activity.sendRequest(request);
    }
}
