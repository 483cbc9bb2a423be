/*
 * Screen for inviting someone by phone number. The user enters a number, can pick an invite
 * permission level, and confirms a dialog with an editable message. Confirming opens the device
 * SMS app with that message and also sends an invite request carrying the number and the chosen
 * level. The selectable levels are the current interest's scopes whose level is below the current
 * role's type, and the last of these is the default.
 */
package com.zenvolio.core.contacts.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.InterestScope;
import com.zenvolio.core.network.restful.api.request.account.RolesMobileInviteParam;
import com.zenvolio.core.view.dialog.SelectListDialog;

import java.util.ArrayList;
import java.util.List;

public class InvitingByPhoneActivity extends TitleBarActivity {

    private SelectListDialog chooseDialog;
    private EditText phoneInput;
    private TextView limitText;
    private Button sendButton;
    /**
     * Level sent with the invite. It stays 1 if no scope passes the filter in initViews.
     */
    private int invitePower = 1;// 默认是1
    /**
     * Name of the selected scope, shown in limitText and marked as chosen in the chooser.
     */
    private String limitScope = "";
    /**
     * Built lazily from scopes in the same order, so one chooser position indexes both lists.
     */
    private List<String> scopeNames = new ArrayList<>();
    private List<InterestScope> scopes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_invite);

        setTitle2("通过手机号码邀请");

        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.phone_num_tv);
        limitText = (TextView) findViewById(R.id.limit_tv);
        sendButton = (Button) findViewById(R.id.send_btn);
        findViewById(R.id.choose_limit).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Disabled until the number field has text. The watcher turns it on and off together with
        // the field's background.
        sendButton.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    phoneInput.setBackgroundResource(R.drawable.input_normal);
                    sendButton.setEnabled(false);
                } else {
                    phoneInput.setBackgroundResource(R.drawable.skin_input_bg_focus);
                    sendButton.setEnabled(true);
                }
            }
        });

        // Keeps only scopes whose level is below the current role's type. With type 3 and scopes
        // of levels 1, 2 and 3, only 1 and 2 remain.
        Integer power = BaseApplication.getCurrentUserRole(interestId).getType();
        List<InterestScope> getScopes = BaseApplication.getCurrentUserRole(interestId).getInterest().getScopes();
        if (getScopes != null)
            for (InterestScope scope : getScopes) {
                if (scope.getScopeLevel() < power) {
                    scopes.add(scope);
                }
            }
        // The last kept scope becomes the default; in the example above that is level 2.
        if (scopes != null && scopes.size() > 0) {
            limitScope = scopes.get(scopes.size() - 1).getScope();
            limitText.setText(limitScope);
            invitePower = scopes.get(scopes.size() - 1).getScopeLevel();
        }
        // The chooser row is shown only for role types above 2 with at least two selectable
        // scopes. Otherwise the level set above is used.
        if (power != null && power > 2) {
            if (scopes != null && scopes.size() >= 2) {
                findViewById(R.id.choose_limit).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.choose_limit).setVisibility(View.GONE);
                if (scopes != null && scopes.size() == 1) {
                    invitePower = scopes.get(0).getScopeLevel();
                }
            }
        } else {
            findViewById(R.id.choose_limit).setVisibility(View.GONE);
        }
    }

    private void sendInvite(String phone) {
        RolesMobileInviteParam request = new RolesMobileInviteParam(BaseApplication.getAccessToken());
        // The number is passed as typed, with no format check here.
        request.setApiMobiles(phone);
        // Sends the level chosen in the dialog, or the default picked in
        // initViews.
        request.setApiInvitePower(invitePower);
        sendRequest(new ApiRequest(request, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // Only success gives feedback here; errors go to the base error listener.
                if (response.isSuccess()) {
                    CommonUtils.showToast(InvitingByPhoneActivity.this, "邀请成功");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    private void sendSms(String phone, String content) {
        // Opens the SMS app addressed to the number, with the text prefilled through the sms_body
        // extra. The user still sends the message from there.
        Uri smsUri = Uri.parse("smsto:" + phone);
        Intent intentSMS = new Intent(Intent.ACTION_SENDTO, smsUri);
        intentSMS.putExtra("sms_body", content);
        startActivity(intentSMS);
    }

    private void showInviteDialog(String name, final String content, final String phone) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View v = layoutInflater.inflate(R.layout.dialog_send_sms, null);
        TextView tv = (TextView) v.findViewById(R.id.contacts_tv);
        final EditText et = (EditText) v.findViewById(R.id.content_et);
        tv.setText(name);
        et.setText(content);
        v.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The confirm button reads the edited text, so any changes the user makes to the message
        // are what gets sent.
        v.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInviteAndSms(phone, et.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        // The dialog is four fifths of the screen width; on a 1080-pixel-wide screen that is 864
        // pixels.
        dialog.getWindow().setLayout(CommonUtils.getDisplayMetrics(this).widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void sendInviteAndSms(String phone, String content) {
        // Opens the SMS screen first, then sends the invite request without waiting for the user
        // to send the SMS.
        sendSms(phone, content);
        sendInvite(phone);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.send_btn) {
            String phone = phoneInput.getText().toString();
            if (!TextUtils.isEmpty(phone)) {
                // The message depends on whether CommonUtils reports a company build. The company
                // variant puts the company interest id in its download link, and the other variant
                // names the current interest.
                if (CommonUtils.isCompanyApp(this)) {
                    showInviteDialog("邀请", "我定制了一款名字为" + getString(R.string.app_name) + "的APP，" +
                            "下载地址http://m.appsite.example/down.html?channel=company&iid=" +
                            CommonUtils.getCompanyInterestId(this) + ",赶紧下载一起玩。", phone);
                } else {
                    showInviteDialog("邀请", "我在" + getString(R.string.app_name) + "的" + BaseApplication.getCurrentUserRole(interestId).getInterestName() + "社团，下载" +
                            getString(R.string.app_name) + "用手机号码注册，就可以找到我。APP下载地址http://m.appsite.example/down.html?from=app", phone);
                }
            } else {
                CommonUtils.showToast(this, "请输入手机号");
            }
        } else if (id == R.id.choose_limit) {
            // Names are collected once, on the first open of the chooser, and reused afterwards.
            if (scopeNames.size() == 0) {
                for (InterestScope scope : scopes) {
                    scopeNames.add(scope.getScope());
                }
            }
            chooseDialog = new SelectListDialog().create(this);
            chooseDialog.setTitle("选择权限");
            chooseDialog.setChooses(scopeNames);
            chooseDialog.setChoose(limitScope);
            chooseDialog.setItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position picks both the name and the level. This works because
                    // scopeNames was filled from scopes in the same order.
                    limitScope = scopeNames.get(position);
                    chooseDialog.setChoose(limitScope);
                    invitePower = scopes.get(position).getScopeLevel();
                    limitText.setText(limitScope);
                    chooseDialog.dismiss();

                }
            });
        }
    }
}
