/*
 * Reuses the shared member list screen to promote a member: tapping a row sends an update that
 * sets that member's club role to 2. On success the tapped member is returned to the caller as
 * JSON and the screen closes. On a failed response it shows a toast and stays open. clubId,
 * listView and sendRequest come from the superclass.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.restful.api.request.circle.ClubMembersUpdateParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;

public class CircleNormalMembersActivity extends ClubMembersActivity implements AdapterView.OnItemClickListener {

    /**
     * Stores the channel id and the caller's club role; neither extra is read in this class.
     */
    public static Intent createIntent(Activity activity, long channelId, int clubRole) {
        Intent intent = new Intent(activity, CircleNormalMembersActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("club_role", clubRole);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("添加管理员");

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ClubMember clubMember = (ClubMember) parent.getAdapter().getItem(position);
        if (clubMember == null) {
            return;
        }
        ClubMembersUpdateParam request = new ClubMembersUpdateParam(BaseApplication.getAccessToken());
        request.setApiCid(clubId);
        // 2 is the role that CircleMembersActivity's list labels as its second section and lets
        // only a mode 1 operator remove.
        request.setApiClubRole(2);
        request.setApiModifyRid(clubMember.getRole().getId());
        sendRequest(new ApiRequest(request, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);

                // A null response counts as failure here. Transport errors go only to the base
                // error listener, which adds no toast in this class.
                if (response != null && response.isSuccess()) {
                    Intent intent = new Intent();
                    // Nothing here updates clubMember, so the JSON sent under club_role carries
                    // the role the member had when tapped.
                    intent.putExtra("club_role", GsonUtil.toJson(clubMember));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CommonUtils.showToast(CircleNormalMembersActivity.this, "添加失败");
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }
}
