/*
 * Screen for writing and sending a friend request to one role. The target role id and an optional
 * interest id come from the launching intent, the message is prefilled with the current role's
 * nickname, and the title bar's right action sends the request. A successful send shows a toast,
 * broadcasts a profile update, returns RESULT_OK and closes the screen; a failed send shows a
 * toast and keeps the screen open.
 */
package com.zenvolio.core.contacts.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyResponse;

public class FriendApplyVerifyActivity extends TitleBarActivity {

    /**
     * -1 is the default when the intent lacks the extra.
     */
    private long roleId=-1;
    private long worldRoleId;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        setTitle2("好友申请验证");
        setLeftIconResource(R.drawable.appbar_back_white_selector);
        setRightTextOnly("发送");
        // The interest_id extra is stored as the world role id sent with the request.
        worldRoleId = getIntent().getLongExtra("interest_id",-1);
        roleId = getIntent().getLongExtra("role_id",-1);
        contentInput= (EditText) findViewById(R.id.verify_content_et);
        contentInput.setText("我是"+ BaseApplication.getCurrentUserRole(interestId).getNickname());
        // Puts the cursor after the prefilled text.
        contentInput.setSelection(contentInput.length());
        findViewById(R.id.clear_iv).setOnClickListener(this);
    }

    private void sendApply(long roleId, long worldRoleId) {
        FriendsApplyParam request = new FriendsApplyParam(BaseApplication.getAccessToken());
        request.setApiApplyId(roleId);
        request.setApiMessage(contentInput.getText().toString());
        // The world role id is sent only when the intent supplied one, since -1 means it is
        // absent.
        if(worldRoleId!=-1)
        request.setApiWorldRid(worldRoleId);
        sendRequest(new ApiRequest(request, new MyResponseListener<FriendsApplyResponse>(this) {
            @Override
            public void onResponse(FriendsApplyResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(FriendApplyVerifyActivity.this, "好友申请已发送");
                    BroadcastSender.sendProfileUpdate();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new MyResponseErrorListener(FriendApplyVerifyActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showToast(FriendApplyVerifyActivity.this, "好友申请发送失败");
            }
        }));
    }

    @Override
    public void onRightIconClick() {
        sendApply(roleId, worldRoleId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.clear_iv){
            contentInput.setText("");
        }
    }
}
