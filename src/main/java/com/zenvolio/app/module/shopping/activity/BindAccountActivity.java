/*
 * Collects a payee name, an 11-digit contact phone and a payout account, and submits them to bind
 * that account to the role and interest ids passed in the launching intent. createIntent packs the
 * type, role id and interest id that onCreate reads back under the same keys. Any edit in any of
 * the three fields rechecks all three and enables the submit button only when none is blank. A
 * click on submit runs the phone and length checks, then bindPayAccount sends the request; on
 * success the activity returns RESULT_OK with the account under "name" and closes.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvolio.app.network.restful.api.request.business.BindPayAccountParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;

public class BindAccountActivity extends TitleBarActivity implements TextWatcher {

    private long interestId;
    private long roleId;

    private Button submitButton;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText accountInput;

    //1.支付宝  2.微信
    private int payType;

    /**
     * The extra keys must match the ones onCreate reads; the argument order is type, roleId,
     * interestId, so callers must pass the role id before the interest id.
     */
    public static Intent createIntent(Activity activity, int type, long roleId, long interestId){
        Intent intent = new Intent(activity, BindAccountActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("role_id", roleId);
        intent.putExtra("intrest_id", interestId);
        return intent;
    }

    private void initViews(){
        nameInput = (EditText)findViewById(R.id.tv_name);
        phoneInput = (EditText) findViewById(R.id.tv_phone);
        accountInput = (EditText) findViewById(R.id.tv_account);
        submitButton = (Button)findViewById(R.id.btn_submit);

        nameInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        accountInput.addTextChangedListener(this);
        // Submit clicks go to this activity's onClick, which dispatches on the view id.
        submitButton.setOnClickListener(this);
    }

    /**
     * Whitespace-only text counts as empty: "   " trims to "" and so keeps the submit button
     * disabled.
     */
    private boolean isFieldEmpty(EditText editText){
        return TextUtils.isEmpty(editText.getText().toString()) || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * Both ids are sent as strings. Only a success response closes the screen, so on any other
     * outcome the form stays as filled for another try.
     */
    public void bindPayAccount(long iid, long rid, int payType, final String name, String contactMobile, final String account) {
        BindPayAccountParam param = new BindPayAccountParam();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));
        param.setPayType(payType);
        param.setPayAccount(account);
        param.setName(name);
        param.setContactMobile(contactMobile);

        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()){
                    CommonUtils.showToast(BindAccountActivity.this, "绑定成功");
                    Intent intent = new Intent();
                    // The account, not the payee name, goes back under the "name" key; the calling
                    // screen reads that key as the bound account text.
                    intent.putExtra("name", account);
                    setResult(RESULT_OK, intent);
                    BindAccountActivity.this.finish();
                }
          }
        }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * One listener serves all three fields, so s is ignored and every field is rechecked on each
     * change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isFieldEmpty(nameInput) || isFieldEmpty(phoneInput)
                || isFieldEmpty(accountInput)){
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_submit:
                // The phone must be exactly 11 characters, all digits: a 10-digit entry, or one
                // containing a space or dash, gets the toast and no request is sent.
                String phone = phoneInput.getText().toString();
                if (phone.length() != 11 || !phone.matches("[0-9]+")){
                    CommonUtils.showToast(this, "请输入正确手机号码");
                    break;
                }
                String accountString = accountInput.getText().toString();
                // Accounts of up to 20 characters pass and 21 or more are rejected.
                if (accountString.length() > 20){
                    CommonUtils.showToast(this, "账户格式错误，请重新输入");
                    break;
                }
                bindPayAccount(interestId, roleId, payType, nameInput.getText().toString(), phone, accountString);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("绑定收款账号");
        setContentView(R.layout.activity_set_bind_account);
        initViews();
        // Missing extras default to -1 and are sent unchanged; they are only read at click time,
        // so reading them after initViews causes no ordering problem.
        roleId = getIntent().getLongExtra("role_id", -1);
        interestId = getIntent().getLongExtra("intrest_id", -1);
        payType = getIntent().getIntExtra("type", -1);
    }
}
