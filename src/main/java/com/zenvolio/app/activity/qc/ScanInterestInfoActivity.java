/*
 * Shows a community decoded from scanned JSON and lets the user join it or switch into it.
 * onCreate checks the "extra_data" extra and passes it to showInterest. showInterest fills the
 * name, description and avatar, then picks the button action by whether AppApplication already
 * holds a role id for this interest. Joining passes through canJoin, then joinInterest posts a
 * role-creation request built from the current role's profile; on success a background task stores
 * the returned roles and avatars and makes the first returned role current. Entering calls
 * enterRole, which switches role and opens the index screen.
 */
package com.zenvolio.app.activity.qc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RolesV2CreateResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.Interest;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.google.gson.Gson;

import java.util.List;

public class ScanInterestInfoActivity extends TitleBarActivity {

    private TextView nameText, introduceText;
    private ImageView headImage;
    private Button actionButton;

    private void joinInterest(long interestId){
        // Sex, uid, nickname and image path are copied from the role for currentInterestId, so the
        // new role in the joined interest reuses the same profile.
        int sex = AppApplication.getUserRole(currentInterestId).getSex();
        long uid = AppApplication.getUserRole(currentInterestId).getUid();
        final String nickName = AppApplication.getUserRole(currentInterestId).getNickname();
        final String imgPath = AppApplication.getUserRole(currentInterestId).getImgPath();
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ROLES_V2_CREATE);
        param.setResponseClazz(RolesV2CreateResponse.class);
        param.putParam("uid", uid);
        param.putParam("deviceInfo", CommonUtils.getDeviceInfo());
        // interestIds carries only the single interest being joined.
        param.putParam("interestIds", interestId);
        param.putParam("nickname", nickName);
        param.putParam("sex", sex);
        param.putParam("imgPath", imgPath);
        sendRequest(new ApiRequest<RolesV2CreateResponse>(param,
                new MyResponseListener<RolesV2CreateResponse>(this, false) {
                    @Override
                    public void onResponse(final RolesV2CreateResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            // Storage runs off the main thread through executeAsyncTask.
                            // onPostExecute is empty, so a successful join gives no visible
                            // feedback or navigation from this screen.
                            CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                                @Override
                                protected Object doInBackground(Object... params) {
                                    List<UserRole> roles = response.getRolesList();

                                    if (roles != null) {
                                        for (UserRole userRole : roles) {
                                            // Each returned role is flagged true in prefs under
                                            // its id as a string.
                                            PrefsUtil.putBoolean3(userRole.getId() + "", true);
                                        }
                                    }
                                    // The stored avatar URL is the one sent in the request, not
                                    // one read from the response.
                                    PrefsUtil.putString3("avatar_url", imgPath);
                                    // The role list is replaced even when it is null. The current
                                    // role changes only when at least one role came back, and the
                                    // first wins: roles [A, B] makes A current.
                                    AppApplication.setUserRoles(roles);
                                    AppApplication.setAvatars(response.getAvatars());
                                    if (roles != null && !roles.isEmpty()) {
                                        AppApplication.setCurrentRole(roles.get(0), false);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {

                                }
                            }, new Object[0]);
                        }
                    }
                },
                new MyResponseErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures get only the base listener's handling, with no extra message on
                        // this screen.
                        super.onErrorResponse(error);
                    }
                }
        ));
    }

    private void enterRole(UserRole role) {
        // The switch runs before the checks below, so it happens even when no index screen is
        // opened.
        AppApplication.switchRole(role, true);
        // The index screen opens only for a logged-in user (non-zero id) with a non-empty role
        // list. The activity finishes in every case.
        if(AppApplication.getUserId()!=0&&role!=null){
            List<UserRole> roles = AppApplication.getUserRoles();
            if(roles!=null&&roles.size()>0) {
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    private void showInterest(String extraData) {
        // A JSON syntax error thrown here is not caught and ends onCreate.
        final Interest interest = new Gson()
                .fromJson(extraData, Interest.class)
                ;

        nameText.setText(interest.getIname());
        // A null or empty description shows placeholder text instead.
        if(TextUtils.isEmpty(interest.getInterestDesc())) {
            introduceText.setText("暂无介绍");
        } else {
            introduceText.setText(interest.getInterestDesc());
        }

        Glide.with(this)
                .load(CommonUtils.getResizedImageUrl(interest.getImage(), 60f, 60f))
                .placeholder(R.drawable.placeholder_me_avatar)
                .centerCrop()
                .bitmapTransform(new GlideCircleTransform(this))
                .into(headImage);
        // A role id of 0 means the user has no role in this interest, so the button offers
        // joining. Any other value makes it offer entering.
        if (AppApplication.getRoleId(interest.getIid()) == 0) {
            actionButton.setText("加入");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When canJoin refuses, the click does nothing and shows no message.
                    if(canJoin(interest.getIid(),interest.getOperateType()))
                        joinInterest(interest.getIid());
                }
            });
        } else {
            actionButton.setText("进入社团");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the current role already belongs to this interest, a toast says so.
                    // Otherwise the role is found by interest name rather than id, and nothing
                    // happens when no role matches.
                    if(AppApplication.getUserRole(currentInterestId).getInterestId()==interest.getIid()){
                        CommonUtils.showToast(ScanInterestInfoActivity.this,"已经在该社团");
                    }else if(AppApplication.getRoleByInterestName(interest.getIname())!=null)
                        enterRole(AppApplication.getRoleByInterestName(interest.getIname()));
                }
            });
        }
    }

    /**
     * Returns false for interest id 0 or operateType 1 and true for anything else. For example, id
     * 12 with type 0 gives true, and id 12 with type 1 gives false.
     */
    private boolean canJoin(long interestId, int operateType) {
        if(interestId == 0){
            return false;
        }
        if(operateType == 1){
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("详细资料");
        setContentView(R.layout.activity_scaned_interest_info);

        nameText = (TextView) findViewById(R.id.name);
        actionButton = (Button) findViewById(R.id.action);
        headImage = (ImageView) findViewById(R.id.head_img);
        introduceText = (TextView) findViewById(R.id.real_introduce);

        String extraDat = getIntent().getStringExtra("extra_data");
        // A missing or empty payload shows a load-failure toast and closes the screen before any
        // parsing.
        if (TextUtils.isEmpty(extraDat)) {
            CommonUtils.showToast(this, "数据加载失败");
            finish();
            return;
        }
        showInterest(extraDat);

    }
}
