/*
 * Screen where the user asks to withdraw a lotus balance. onCreate inflates the layout, and
 * initView then binds the views and shows the balance passed in the "count" extra. It also
 * attaches text watchers and requests the withdrawal ratio. The ratio is kept in zenRatio, which
 * the amount watcher reads on each edit to preview the money value. Clicks all go to onClick: the
 * clear icons empty their fields, the agreement opens a web page, and submit runs checkInput
 * before submitWithdraw, which toasts and closes the screen on success.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.integral.ZenRatioResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

/**
 * 提现
 */
public class WithdrawActivity extends TitleBarActivity {

    /**
     * Input fields in order: real name, phone number, number of lotus to withdraw (verifyEdit),
     * and user account number (codeEdit).
     */
    private EditText nameEdit,phoneEdit,verifyEdit,codeEdit;
    private TextView descText,rmbText,integralNumText,withdrawText;
    private ImageView nameDelView,phoneDelView,codeDelView;
    private TextView submitButton;
    /**
     * Balance handed in by the caller; it is only displayed here and is not compared with the
     * requested amount.
     */
    private long count;

    /**
     * Stays 0 until loadZenRatio succeeds, and the money preview does nothing while it is 0.
     */
    private double zenRatio;//提现比例

    private void initView() {
        setTitle2("提现");

        // A caller that omits the "count" extra shows a balance of 0.
        count = getIntent().getLongExtra("count",0);

        nameEdit = (EditText) findViewById(R.id.nameEt);
        phoneEdit = (EditText) findViewById(R.id.phoneEt);
        verifyEdit = (EditText) findViewById(R.id.verifyEdt);
        codeEdit = (EditText) findViewById(R.id.codeEt);

        nameDelView = (ImageView) findViewById(R.id.nameDel);
        descText = (TextView) findViewById(R.id.descTv);

        rmbText = (TextView) findViewById(R.id.showRMB);

        // The activity is the listener for every clickable view, and onClick tells them apart by
        // view id.
        nameDelView.setOnClickListener(this);

        phoneDelView = (ImageView) findViewById(R.id.phoneDel);
        phoneDelView.setOnClickListener(this);

        codeDelView = (ImageView) findViewById(R.id.codeDel);
        codeDelView.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);

        findViewById(R.id.agreement).setOnClickListener(this);
        integralNumText = (TextView) findViewById(R.id.integralNum);
        // %d accepts the long, so a count of 12000 shows "当前莲花：12000朵".
        integralNumText.setText(String.format("当前莲花：%d朵",count));
        withdrawText = (TextView) findViewById(R.id.tvWithdraw);
        rmbText = (TextView) findViewById(R.id.showRMB);

        // Watchers go on before the ratio request, and the preview reads zenRatio at the moment of
        // each edit rather than capturing it here.
        initTextWatchers();
        loadZenRatio();
    }

    /**
     * The name, code and phone watchers each show their clear icon while the field has text and
     * hide it when it is empty. The amount watcher drives the money preview instead.
     */
    private void initTextWatchers(){

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())){
                    nameDelView.setVisibility(View.GONE);
                }else{
                    nameDelView.setVisibility(View.VISIBLE);
                }
            }
        });

        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the amount hides the preview.
                if(TextUtils.isEmpty(s.toString())){
                    rmbText.setVisibility(View.GONE);
                }else{
                    try {
                        // With no ratio yet, the preview's visibility and text are left as they
                        // were.
                        if(zenRatio>0) {
                            // Text that is not a plain integer, or a value outside int range,
                            // throws NumberFormatException, which is caught below and leaves the
                            // preview unchanged.
                            int n = Integer.valueOf(s.toString());
                            rmbText.setVisibility(View.VISIBLE);
                            // The cast truncates toward zero. For example, 12345 lotus at a ratio
                            // of 0.01 gives 123.45, which shows as "123元".
                            int ret = (int) (n * zenRatio);
                            rmbText.setText(ret + "元");
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())){
                    codeDelView.setVisibility(View.GONE);
                }else{
                    codeDelView.setVisibility(View.VISIBLE);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())){
                    phoneDelView.setVisibility(View.GONE);
                }else{
                    phoneDelView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks inside
        // it.
        setContentView(R.layout.activity_withdraw);
        initView();
    }

    /**
     * Checks run top to bottom and stop at the first failure, showing one toast for it. The method
     * returns true only when every check passes.
     */
    private boolean checkInput(){
        boolean result = false;
        if(TextUtils.isEmpty(nameEdit.getText().toString())){
            BarcodeLauncher.showToast(WithdrawActivity.this, "请填写真实姓名");
        }else if(TextUtils.isEmpty(phoneEdit.getText().toString())||phoneEdit.getText().toString().length()!=11){
            BarcodeLauncher.showToast(WithdrawActivity.this, "请输入正确的手机号码");
        }else if(TextUtils.isEmpty(verifyEdit.getText().toString())){
            BarcodeLauncher.showToast(WithdrawActivity.this, "请输入正确的莲花数量");
        }else {
            // An amount that fails to parse leaves yNum at 0, so it is rejected by the minimum
            // check below.
            int yNum = 0;
            try {
                yNum = Integer.valueOf(verifyEdit.getText().toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            // 9999 is rejected and 10000 passes.
            if(yNum<10000){
                BarcodeLauncher.showToast(WithdrawActivity.this, "兑换莲花数量最低10000");
            }else if(TextUtils.isEmpty(codeEdit.getText().toString())){
                BarcodeLauncher.showToast(WithdrawActivity.this, "请输入正确的用户号码");
            }else if(TextUtils.isEmpty(descText.getText().toString())){
                BarcodeLauncher.showToast(WithdrawActivity.this, "请填写描述");
            }else{
                result = true;
            }
        }
        return result;
    }

    /**
     * Every form value is sent as its raw text, including num, which goes as typed rather than as
     * a parsed number.
     */
    private void submitWithdraw(){
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        // The role id is looked up with the same interestId that is sent as iid.
        apiParam.putParam("baseRoleId", AppApplication.getUserRole(interestId).getId());
        apiParam.putParam("iid",interestId);
        apiParam.putParam("name",nameEdit.getText().toString());
        apiParam.putParam("mobile",phoneEdit.getText().toString());
        apiParam.putParam("account",codeEdit.getText().toString());
        apiParam.putParam("desc",descText.getText().toString());
        apiParam.putParam("num",verifyEdit.getText().toString());

        apiParam.setUrl(MallApiUrls.WITHDRAW_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse data) {
                super.onResponse(data);
                // Only a successful response closes the screen; otherwise the activity stays open
                // with the inputs kept.
                if(data.isSuccess()){
                    BarcodeLauncher.showToast(WithdrawActivity.this,"申请提现成功，请等待审核");
                    finish();
                }
            }
        }, new MyResponseErrorListener(this)), false);
    }

    /**
     * Requests the ratio with type "2" plus the role id and interest id taken from getInterestId2,
     * and on success stores it and shows it in withdrawText.
     */
    private void loadZenRatio(){
        ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
        apiParam.setUrl(MallApiUrls.ZEN_RATIO_URL);
        apiParam.setResponseClazz(ZenRatioResponse.class);

        apiParam.putParam("type","2");
        apiParam.putParam("baseRoleId", BaseApplication.getUserRole(getInterestId2()).getId());
        apiParam.putParam("iid",getInterestId2());

        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener<ZenRatioResponse>(this) {
            @Override
            public void onResponse(ZenRatioResponse data) {
                super.onResponse(data);
                if(data.isSuccess()){
                    // An amount already typed is not recalculated here, so its preview first
                    // appears on the next edit of that field.
                    zenRatio = data.getData();
                    withdrawText.setText("提现比例:"+zenRatio);
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.phoneDel:
                // Clearing the text fires the field's watcher, which then hides this clear icon.
                phoneEdit.getText().clear();
                break;
            case R.id.nameDel:
                nameEdit.getText().clear();
                break;
            case R.id.codeDel:
                codeEdit.getText().clear();
                break;
            case R.id.submitBtn:
                // A failing check has already shown its toast, so no request is sent.
                if(checkInput())submitWithdraw();
                break;
            case R.id.agreement:
                // Opens H5Activity with the rules page address in the "url" extra.
                Intent intent = new Intent();
                intent.setClass(WithdrawActivity.this, H5Activity.class);
                intent.putExtra("url","http://m.app.example/site/app/info/helper_rule5.html");
                startActivity(intent);
                break;
            default:
                // Ids not handled here are passed to TitleBarActivity.
                super.onClick(v);
                break;
        }
    }
}
