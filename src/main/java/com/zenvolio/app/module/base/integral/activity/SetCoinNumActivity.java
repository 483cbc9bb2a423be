/*
 * Lets the user type a coin amount and submit it to the SET_COIN_NUM endpoint. Tapping the title
 * bar's right action checks that the field is not empty, then posts the text together with the
 * current role id and the inherited interestId. The screen closes only when the server reports
 * success.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

/**
 * 设置币数量
 **/

public class SetCoinNumActivity extends TitleBarActivity {

    private EditText coinNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_coin_num);

        initViews();
    }

    private void initViews(){

        setTitle2("");
        setRightTextOnly("");

        coinNumView = (EditText) findViewById(R.id.etCoinNum);
    }

    private void submitCoinNum(String coinNum){
        ApiParam param = new ApiParam(AppApplication.getAccessToken());
        param.putParam("baseRoleId",AppApplication.getCurrentUserRole(interestId).getId());
        param.putParam("iid",interestId);
        // num is the field's text exactly as typed, sent as a string without parsing.
        param.putParam("num",coinNum);
        param.setUrl(MallApiUrls.SET_COIN_NUM);
        param.setResponseClazz(ApiResponse.class);
        sendRequestWithProgress(new ApiRequest(param,new MyResponseListener<ApiResponse>(this){
            @Override
            public void onResponse(ApiResponse apiResponse) {
                super.onResponse(apiResponse);
                // On a non-success result the activity stays open with the typed value kept, so it
                // can be edited and sent again; network errors go only to the base error listener.
                if(apiResponse.isSuccess()){
                    BarcodeLauncher.showToast(SetCoinNumActivity.this,"");
                    finish();
                }
            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError networkError) {
                super.onErrorResponse(networkError);
            }
        }),false);
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // Empty input shows a toast and sends nothing; any non-empty text goes to submitCoinNum.
        if(TextUtils.isEmpty(coinNumView.getText().toString())){
            BarcodeLauncher.showToast(this, "");
        }else{
            submitCoinNum(coinNumView.getText().toString());
        }
    }

}
