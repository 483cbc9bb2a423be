/*
 * Edits a remark of a given type and key and saves it to the server. createIntent packs type, key
 * and current remark as extras; onCreate reads them, fills the text box and a length counter, and
 * the done action in the title bar submits the trimmed text. On success the remark is stored
 * locally, announced by a local broadcast and returned to the caller as the activity result before
 * the screen closes.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.profile.Remark;
import com.zenvolio.core.util.CommonUtils;

public class RemarkActivity extends TitleBarActivity {

    /**
     * Remark type from the caller, -1 when the extra is missing; types 2 and 3 do not allow an
     * empty remark.
     */
    private int remarkType;

    private String remarkKey;

    private ImageView clearIcon;
    private EditText inputEdit;
    private TextView limitText;

    private String currentRemark;

    /**
     * Builds the launch intent; the extra keys here are the ones onCreate reads, and a null remark
     * is later treated as empty.
     */
    public static Intent createIntent(Context context, int type, String key, String remark) {
        Intent intent = new Intent(context, RemarkActivity.class);
        intent.putExtra("arg_type", type);
        intent.putExtra("arg_key", key);
        intent.putExtra("arg_current_remark", remark);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        setTitle2("修改备注");
        setRightTextOnly("完成");

        Intent intent = getIntent();
        remarkType = intent.getIntExtra("arg_type", -1);
        remarkKey = intent.getStringExtra("arg_key");
        currentRemark = intent.getStringExtra("arg_current_remark");
        // A missing remark becomes empty so the trim and length calls below never see null.
        if (currentRemark == null) {
            currentRemark = "";
        }
        initViews();
        initListeners();
        // Sets the starting state of the done action for the types that need text; for other types
        // it is left as is until the first edit.
        if (remarkType == 2 || remarkType == 3) {
            setRightEnabled(!TextUtils.isEmpty(currentRemark.trim()));
        }
    }

    private void initListeners() {
        clearIcon.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // types 2 and 3 do not accept an empty remark
                if (remarkType == 2 || remarkType == 3) {
                    setRightEnabled(!TextUtils.isEmpty(editable.toString().trim()));
                } else {
                    setRightEnabled(true);
                }
                // The counter shows the untrimmed length over 10 and is updated on every edit,
                // including the clear button.
                limitText.setText(editable.length() + "/10");
            }
        });
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.etText);
        limitText = (TextView) findViewById(R.id.tvLimit);
        clearIcon = (ImageView) findViewById(R.id.ivClear);
        inputEdit.setText(currentRemark);
        // Puts the cursor after the prefilled text.
        inputEdit.setSelection(inputEdit.getText().length());
        limitText.setText(currentRemark.length()+"/10");
    }

    @Override
    public void onRightIconClick() {
        submitRemark();
    }

    /**
     * Sends the trimmed text with user, role, type and key; nothing changes locally unless the
     * server reports success, and on failure the screen stays open.
     */
    private void submitRemark() {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.ADD_REMARK);
        param.setResponseClazz(ApiResponse.class);
        final String inputText = inputEdit.getText().toString().trim();
        param.putParam("uid", BaseApplication.getUserId().longValue());
        param.putParam("rid", BaseApplication.getCurrentUserRole(interestId).getId());
        param.putParam("type", remarkType);
        param.putParam("key", remarkKey);
        param.putParam("remark", inputText);
        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this){
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Holds the same values that were sent, so the local store matches what the
                    // server accepted.
                    Remark remark = new Remark();
                    remark.setKey(remarkKey);
                    remark.setRemark(inputText);
                    remark.setRid(BaseApplication.getCurrentUserRole(interestId).getId());
                    remark.setUid(BaseApplication.getUserId());
                    remark.setType(remarkType);
                    remark.setTime(System.currentTimeMillis());
                    RemarksHandler.addOrUpdateRemark2(remark);//保存
                    CommonUtils.showToast(RemarkActivity.this, "修改成功");
                    // Screens listening locally for action_remark_change can refresh the remark
                    // for this key, type and role.
                    Intent intent = new Intent("action_remark_change");
                    intent.putExtra("arg_key", remarkKey);
                    intent.putExtra("arg_type", remarkType);
                    intent.putExtra("arg_rid", BaseApplication.getCurrentUserRole(interestId).getId());
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
                    // The caller receives the new text under result_new_remark with RESULT_OK.
                    Intent newi = new Intent();
                    newi.putExtra("result_new_remark", inputText);
                    setResult(RESULT_OK, newi);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    @Override
    public void onClick(View view) {
        // Clearing the field fires afterTextChanged, which disables done for types 2 and 3 and
        // resets the counter to 0/10.
        super.onClick(view);
        if (view.getId() == R.id.ivClear) {
            inputEdit.setText("");
        }
    }
}
