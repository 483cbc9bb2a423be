/*
 * Feedback form in which the title bar's right-hand text submits the edit field's content to the
 * report endpoint. A text watcher recolors that text so it looks enabled only while the field is
 * non-empty. A success response shows a thank-you toast and closes the screen. Any other outcome
 * leaves the screen open with the text intact.
 */
package com.zenvolio.core.activity.setting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;

public class SuggestSubmitActivity extends TitleBarActivity {

    private EditText feedbackEdit;


    /**
     * Sends the text as the "content" parameter. The screen finishes only when the parsed
     * ApiResponse reports success.
     */
    private void submitFeedback(String feedback) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.APP_REPORT_URL);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("content", feedback);
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void onSubmitResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(SuggestSubmitActivity.this, "感谢您的宝贵意见");
                    finish();
                }
            }

            @Override
            public void onResponse(Object response) {
                // Casts the untyped response to ApiResponse, the class given to setResponseClazz.
                onSubmitResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    @Override
    public void onRightIconClick() {
        // This emptiness check is what stops empty submissions in this class. Whitespace-only
        // input such as two spaces passes it and is submitted.
        String feedback = feedbackEdit.getText().toString();
        if (TextUtils.isEmpty(feedback)) {
            CommonUtils.showToast(getApplicationContext(), "请输入您的意见");
        } else {
            submitFeedback(feedback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_suggest_submit);
        setTitle2("意见反馈");
        // Starts in the disabled color because the field is empty when the screen opens.
        showRightTextWithColor("确定",ContextCompat.getColorStateList(this, ResourceIds.ColorRes2.navigation_text_disabled),0,0);

        feedbackEdit = (EditText) findViewById(ResourceIds.Id.feedbackEdt);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s. An empty field gets the disabled color
                // list, and any character switches to the selector.
                if (feedbackEdit.getText().toString().equals("")){
                    showRightTextWithColor("确定",ContextCompat.getColorStateList(SuggestSubmitActivity.this, ResourceIds.ColorRes2.navigation_text_disabled),0,0);

                }else{
                    showRightTextWithColor("确定",ContextCompat.getColorStateList(SuggestSubmitActivity.this, ResourceIds.ColorRes2.appbar_text_selector),0,0);

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
}
