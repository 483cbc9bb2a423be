/*
 * Shows the payout account bound for a role and interest pair, and lets the user bind one of two
 * kinds or unbind the current one. onCreate hides the content and loads the binding; the response
 * fills businessUser, and refreshBindingViews redraws both rows and rewires their click listeners
 * for the unbound, type 1 or type 2 state. Binding launches BindAccountActivity for a result, and
 * onActivityResult writes the returned account, plus a type derived from the request code, into
 * businessUser and redraws. Unbinding goes through a confirmation dialog and, on success, clears
 * businessUser and redraws. Both paths set this activity's own result with an is_success flag for
 * its caller.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.app.network.restful.api.request.business.BindAccountGetParam;
import com.zenvolio.app.network.restful.api.request.business.BindAccountGetResponse;
import com.zenvolio.app.network.restful.api.request.business.UnBindPayAccountParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.dialog.TextDialog;

public class BindThreeMoneyAccountActivity extends TitleBarActivity {

    private long interestId;
    private long roleId;

    private TextView aliAccount;
    private TextView weixinAccount;
    private TextView aliAddAccount;
    private TextView weixinAddAccount;

    private ImageView aliIcon;
    private ImageView weixinIcon;

    private View weixinStatus;
    private View aliStatus;

    /**
     * Null until the first load response arrives; every path that reads it is reached only through
     * listeners that refreshBindingViews installs, and that method runs after it is set.
     */
    private BusinessUser businessUser;

    /**
     * The arguments come in interestId, roleId order, the reverse of
     * BindAccountActivity.createIntent.
     */
    public static Intent createIntent(Activity activity, long interestId, long roleId) {
        Intent intent = new Intent(activity, BindThreeMoneyAccountActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    private void initViews() {

        weixinStatus = findViewById(R.id.rl_weixin_status);
        aliStatus = findViewById(R.id.rl_ali_status);

        aliAccount = (TextView) findViewById(R.id.tv_ali_pay_account);
        weixinAccount = (TextView) findViewById(R.id.tv_weixin_pay_account);

        weixinAddAccount = (TextView) findViewById(R.id.tv_weixin_add_account);
        aliAddAccount = (TextView) findViewById(R.id.tv_ali_add_account);

        weixinIcon = (ImageView) findViewById(R.id.icon_weixin);
        aliIcon = (ImageView) findViewById(R.id.icon_ali);
    }

    /**
     * Starts by removing all four click listeners and making the action labels non-clickable, so a
     * listener from the previous state, such as the unbind handler after an unbind, cannot survive
     * the redraw. One of three branches then applies: empty account, type 1 or type 2. A non-empty
     * account with any other type leaves texts and icons as they were, and no listener is left to
     * respond.
     */
    private void refreshBindingViews(BusinessUser businessUser) {

        findViewById(R.id.ll_bind_ali).setOnClickListener(null);
        findViewById(R.id.ll_bind_weixin).setOnClickListener(null);

        aliAddAccount.setOnClickListener(null);
        weixinAddAccount.setOnClickListener(null);

        aliAddAccount.setClickable(false);
        weixinAddAccount.setClickable(false);

        // Unbound: both rows show their add-account text and normal icons. The row containers, not
        // the labels, start binding through onClick.
        if (TextUtils.isEmpty(businessUser.getAccount())) {
            weixinStatus.setEnabled(true);
            aliStatus.setEnabled(true);
            weixinAddAccount.setText(getString(R.string.add_account));
            aliAddAccount.setText(getString(R.string.add_account));
            aliAccount.setText(getString(R.string.bind_zfb_account));
            weixinAccount.setText(getString(R.string.bind_wx_account));
            aliIcon.setImageResource(R.drawable.ic_alipay);
            weixinIcon.setImageResource(R.drawable.ic_wechat);
            findViewById(R.id.ll_bind_ali).setOnClickListener(this);
            findViewById(R.id.ll_bind_weixin).setOnClickListener(this);
        } else if (businessUser.getAccountType() == 1) {
            aliStatus.setEnabled(true);
            weixinStatus.setEnabled(false);
            aliAccount.setText(businessUser.getAccount());
            weixinAddAccount.setText(getString(R.string.add_account));
            aliAddAccount.setText(getString(R.string.unbind_pay_account));
            aliIcon.setImageResource(R.drawable.ic_alipay);
            weixinIcon.setImageResource(R.drawable.shopping_personne_commission_paywx_gray);

            aliAddAccount.setOnClickListener(this);

            weixinAddAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextDialog dialog = new TextDialog().create(BindThreeMoneyAccountActivity.this);
                    dialog.setTitle(getString(R.string.bind_account_alert));
                    dialog.addButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else if (businessUser.getAccountType() == 2) {
            weixinStatus.setEnabled(true);
            aliStatus.setEnabled(false);
            weixinAccount.setText(businessUser.getAccount());
            weixinAddAccount.setText(getString(R.string.unbind_pay_account));
            aliAddAccount.setText(getString(R.string.add_account));
            aliIcon.setImageResource(R.drawable.shopping_personne_commission_payzfb_gray);
            weixinIcon.setImageResource(R.drawable.ic_wechat);

            weixinAddAccount.setOnClickListener(this);

            aliAddAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextDialog dialog = new TextDialog().create(BindThreeMoneyAccountActivity.this);
                    dialog.setTitle(getString(R.string.bind_account_alert));
                    dialog.addButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Any response that reaches onResponse reveals the content and replaces businessUser with the
     * response's distributor before the redraw.
     */
    private void loadBindAccount(long iid, long rid) {
        BindAccountGetParam param = new BindAccountGetParam();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));
        ApiRequest request = new ApiRequest(param, new MyResponseListener<BindAccountGetResponse>(this) {
            @Override
            public void onResponse(BindAccountGetResponse response) {
                super.onResponse(response);
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                businessUser = response.getDistributor();
                refreshBindingViews(businessUser);
            }
        }, new MyResponseErrorListener(this));
        sendRequest(request);
    }


    /**
     * Sends only the two ids; the request carries no account type.
     */
    public void unbindPayAccount(long iid, long rid) {
        UnBindPayAccountParam param = new UnBindPayAccountParam();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));

        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(BindThreeMoneyAccountActivity.this, getString(R.string.unbind_account_succeed));
                    // Clearing the account sends the redraw into the empty-account branch; type 0
                    // matches neither bound branch. The screen stays open.
                    businessUser.setAccount(null);
                    businessUser.setAccountType(0);
                    refreshBindingViews(businessUser);
                    Intent intent = new Intent();
                    // setResult replaces any earlier result, so the caller sees false if the last
                    // change here was an unbind, and true if it was a bind from onActivityResult.
                    intent.putExtra("is_success", false);
                    setResult(RESULT_OK, intent);
                }
            }
        }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Request code 101 is the weixin row's bind and maps to type 2; any other code (here
            // only 100, from the ali row) maps to type 1. For example, a bind started from
            // ll_bind_weixin returns with 101, so businessUser gets type 2 and the second bound
            // branch renders.
            int type = requestCode == 101 ? 2 : 1;
            String name = data.getStringExtra("name");
            // The "name" extra holds the account text that BindAccountActivity submitted.
            businessUser.setAccount(name);
            businessUser.setAccountType(type);
            refreshBindingViews(businessUser);
            Intent intent = new Intent();
            intent.putExtra("is_success", true);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_bind_ali:
                // Request codes 100 and 101 must stay in step with the mapping in
                // onActivityResult.
                startActivityForResult(BindAccountActivity.createIntent(BindThreeMoneyAccountActivity.this, 1, roleId, interestId), 100);
                break;
            case R.id.ll_bind_weixin:
                startActivityForResult(BindAccountActivity.createIntent(BindThreeMoneyAccountActivity.this, 2, roleId, interestId), 101);
                break;

            // Both labels reach this case only while they act as the unbind action, because
            // refreshBindingViews routes only the bound row's label here.
            case R.id.tv_ali_add_account:
            case R.id.tv_weixin_add_account:

                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle(getString(R.string.sure_unbind_pay_account));
                dialog.setHead(getString(R.string.smape_unbind_pay_account));
                dialog.addButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The dialog is dismissed before the request is sent; the request acts on
                // whichever account the server holds for these ids.
                dialog.addButton(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        unbindPayAccount(interestId, roleId);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.bind_receipt));
        setContentView(R.layout.activity_bind_pay_account);
        findViewById(R.id.content).setVisibility(View.GONE);
        interestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        initViews();
        // -1 is the missing-extra default; if either id is missing, nothing loads and the content
        // stays hidden after the toast.
        if (interestId != -1 && roleId != -1) {
            loadBindAccount(interestId, roleId);
        } else {
            CommonUtils.showToast(this, getString(R.string.load_error_data));
        }
    }
}
