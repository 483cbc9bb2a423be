/*
 * Builds one radio button per report reason and sends the chosen reason to the report URL when the
 * right title text is tapped, with the type and id extras. On success it shows a toast and closes.
 * On failure it shows a toast and stays, so the user can submit again.
 */
package com.zenvolio.core.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;

/**
 * Report of a piece of content: extras "type" (what kind: 1 note, 2 feed, 3 card, 5 live room, 6
 * activity, 7 B&B, 8 package ...) and "id". The user picks a reason and the report goes to the
 * server.
 */
public class InformActivity extends TitleBarActivity {

    /**
     * The chosen reason's text itself is sent to the server; its position here also sets the radio
     * button id.
     */
    private static final String[] REASONS = {"色情低俗", "广告骚扰", "政治敏感", "欺诈骗钱", "违法犯罪", "其他"};

    private RadioGroup reasonGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_inform);
        setTitle2("举报");
        showRightText("提交", 0, 0, 0);
        reasonGroup = (RadioGroup) findViewById(ResourceIds.Id.rgInformReason);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is checked,
            // so checked - 1 maps straight back to REASONS.
            button.setId(i + 1);
            button.setText(REASONS[i]);
            reasonGroup.addView(button);
        }
    }

    @Override
    public void onRightIconClick() {
        int checked = reasonGroup.getCheckedRadioButtonId();
        // Covers the -1 that means no button is checked.
        if (checked <= 0) {
            CommonUtils.showToast(this, "请选择举报原因");
            return;
        }
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.COMMON_REPORT_URL);
        param.setResponseClazz(ApiResponse.class);
        // A missing type is sent as 0; a missing id is put as null.
        param.putParam("type", getIntent().getIntExtra("type", 0));
        param.putParam("id", getIntent().getStringExtra("id"));
        param.putParam("reason", REASONS[checked - 1]);
        // Shows the progress cover as not cancelable, so back cannot close it while the report is
        // sending.
        sendRequestWithProgress(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(InformActivity.this, "举报成功");
                    finish();
                } else {
                    CommonUtils.showToast(InformActivity.this, "举报失败");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }
}
