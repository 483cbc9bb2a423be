/*
 * Screen for editing a club's announcement. onCreate reads the club id and current text from the
 * launching intent and fills the field with that text. Tapping the title bar's right item calls
 * publishAnnouncement, which skips unchanged text and otherwise sends a
 * ClubsUpdateAnnouncementParam request signed with the app's access token. On a successful
 * response the sent text goes back to the caller under "club_ANN" with RESULT_OK, and the screen
 * closes. Any failure only shows a toast and leaves the screen open, so the user can submit again.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubsUpdateAnnouncementParam;
import com.zenvolio.core.util.CommonUtils;

public class CircleAdPublishActivity extends TitleBarActivity {
    private EditText contentEditText;
    /**
     * Taken from the "apiCid" extra, or -1 when that extra is absent, and passed to the request
     * unchanged.
     */
    private long clubId;
    /**
     * The announcement the screen opened with, possibly null. It is the baseline for the
     * unchanged-text check.
     */
    private String announcement;

    private void publishAnnouncement() {
        final String content = contentEditText.getText().toString();
        // content is never null because toString() is used, but announcement can be. When it is
        // null, equals is false, so even an empty field is sent, with the clean flag set.
        if (content.equals(announcement)) {
            CommonUtils.showToast(getApplicationContext(), "没有任何修改");
        } else {
            ClubsUpdateAnnouncementParam apiRequest = new ClubsUpdateAnnouncementParam(BaseApplication.getAccessToken());
            // an empty text clears the announcement
            if (TextUtils.isEmpty(content)) {
                apiRequest.setApiIsCleanCement(true);
            }
            apiRequest.setApiCid(clubId);
            apiRequest.setApiAnnouncement(content);
            // Both listeners call their super method first, before showing their own toast. An
            // unsuccessful response and a network error produce the same failure toast.
            ApiRequest request = new ApiRequest(apiRequest, new MyResponseListener<ApiResponse>(this) {
                @Override
                public void onResponse(ApiResponse resp) {
                    super.onResponse(resp);
                    if (!resp.isSuccess()) {
                        CommonUtils.showToast(getApplicationContext(), "发布公告失败");
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "发布公告成功");
                        Intent intent = new Intent();
                        // Returns the text that was sent, not edits made while the request was pending.
                        intent.putExtra("club_ANN", content);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    CommonUtils.showToast(getApplicationContext(), "发布公告失败");
                }
            });
            sendRequest(request);
        }
    }

    @Override
    public void onRightIconClick() {
        publishAnnouncement();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_circle);
        setTitle2("公告");
        setRightTextOnly("确定");
        // A missing extra leaves -1 here. Nothing checks for it before the request is built.
        clubId = getIntent().getLongExtra("apiCid", -1);
        announcement = getIntent().getStringExtra("club_ANN");
        contentEditText = (EditText) findViewById(R.id.anncouncement_et);

        // setSelection moves the cursor to the end of the pre-filled text. An empty or null
        // announcement leaves the field blank.
        if (!TextUtils.isEmpty(announcement)) {
            contentEditText.setText(announcement);
            contentEditText.setSelection(announcement.length());
        }
        contentEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The toast fires only when the length is exactly 100. Typing from 99 to 100
                // triggers it, but pasting from 90 to 120 skips it. This watcher does not stop
                // further input.
                if (contentEditText.getText().toString().length() == 100) {
                    CommonUtils.showToast(getApplicationContext(), "最多可输入" + 100 + "个字");
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {

            }
        });
    }
}
