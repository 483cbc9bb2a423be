/*
 * Shows a role's shopping account in one interest: total sales, commission already earned and
 * still pending, bonus, this month's figures, and whether a payout account is bound. onCreate
 * reads the two ids, hides the content and calls loadAccount only if both ids are present. A
 * successful reply that has a distributor reveals the content and fills the views through
 * showAccount. Tapping a row opens a detail screen; the account-binding screen is started for
 * result code 100, and its result updates the account label.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.app.network.restful.api.request.business.MyAccountParam;
import com.zenvolio.app.network.restful.api.request.business.MyAccountResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;

public class MyShoppingAccountActivity extends TitleBarActivity {

    private long interestId;
    private long roleId;

    private TextView totalSalesView;
    private TextView profitEdView;
    private TextView profitPreView;
    private TextView salaryView;
    private TextView monthIncomeView;
    private TextView monthSalesView;
    private TextView monthSalesNumView;
    private TextView deadlineView;
    private TextView accountStatusView;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static Intent createIntent(Activity activity, long interestId, long roleId) {
        Intent intent = new Intent(activity, MyShoppingAccountActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    /**
     * The content appears only for a successful reply that has a distributor block; any other
     * reply, or an error, which only the base listener handles, leaves it hidden.
     */
    private void loadAccount(long interestId, long roleId) {
        MyAccountParam param = new MyAccountParam();
        param.setIid(String.valueOf(interestId));
        param.setRid(String.valueOf(roleId));
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(MyAccountResponse response) {
                super.onResponse(response);
                if (response != null && response.isSuccess()) {
                    if (response.getDistributor() != null) {
                        findViewById(R.id.content).setVisibility(View.VISIBLE);
                        // The date phrase is appended to whatever text the view already holds: a
                        // prefix, the formatted server time, then the cumulative-sales label.
                        deadlineView.append("截止至");
                        deadlineView.append(TimeUtils.formatDate(response.getTime()));
                        deadlineView.append("累计销售额");
                        showAccount(response.getDistributor());
                    }
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((MyAccountResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });

        sendRequest(request);
    }

    /**
     * Every money figure uses the two-decimal pattern. Pending commission is derived as total
     * minus earned: a total of 150.00 with 100.00 earned shows 50.00.
     */
    private void showAccount(BusinessUser businessUser) {
        totalSalesView.setText(DecimalFormatter.formatNumber(businessUser.getTotalSales(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        profitEdView.setText(DecimalFormatter.formatNumber(businessUser.getHasCommission(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        profitPreView.setText(DecimalFormatter.formatNumber(businessUser.getTotalCommission() -
                        businessUser.getHasCommission(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        salaryView.setText(DecimalFormatter.formatNumber(businessUser.getTotalBonus(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        monthIncomeView.setText(DecimalFormatter.formatNumber(businessUser.getMonthIncome(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        monthSalesView.setText(DecimalFormatter.formatNumber(businessUser.getMonthSales(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        monthSalesNumView.setText(businessUser.getMonthSalesNum() + "件");
        // An empty or null account shows the bind prompt; any other value shows the my-account
        // label.
        if (TextUtils.isEmpty(businessUser.getAccount())) {
            accountStatusView.setText("绑定收款账号");
        } else {
            accountStatusView.setText("我的收款账号");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used for the binding screen in onClick. Only RESULT_OK with data
        // changes the label, and a missing is_success extra counts as not bound.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            boolean isBind = data.getBooleanExtra("is_success", false);
            if (!isBind) {
                accountStatusView.setText("绑定收款账号");
            } else {
                accountStatusView.setText("我的收款账号");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_team_income:
                startActivity(TeamIncomeBonusDetailActivity.createIntent(this, interestId, roleId));
                break;
            case R.id.ll_commission_detail:
                startActivity(CommissionDetailActivity.createIntent(this, interestId, roleId));
                break;
            case R.id.ll_my_money_account:
                startActivityForResult(BindThreeMoneyAccountActivity.createIntent(this, interestId, roleId), 100);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("我的账户");
        setContentView(R.layout.activity_my_business_account);
        // Kept hidden until loadAccount gets a reply with a distributor.
        findViewById(R.id.content).setVisibility(View.GONE);
        interestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        findViewById(R.id.ll_my_money_account).setOnClickListener(this);
        findViewById(R.id.ll_team_income).setOnClickListener(this);
        findViewById(R.id.ll_commission_detail).setOnClickListener(this);
        totalSalesView = (TextView) findViewById(R.id.tv_total_sales);
        profitEdView = (TextView) findViewById(R.id.tv_total_profit_ed);
        profitPreView = (TextView) findViewById(R.id.tv_total_profit_pre);
        salaryView = (TextView) findViewById(R.id.tv_total_salary);
        monthIncomeView = (TextView) findViewById(R.id.tv_mounth_income);
        monthSalesView = (TextView) findViewById(R.id.tv_mounth_sales);
        monthSalesNumView = (TextView) findViewById(R.id.tv_mounth_sales_num);
        deadlineView = (TextView) findViewById(R.id.tv_deadline_time);
        accountStatusView = (TextView) findViewById(R.id.tv_account_status);

        // -1 is the default for a missing extra; if either id is missing, a toast is shown and
        // nothing loads.
        if (interestId != -1 && roleId != -1) {
            loadAccount(interestId, roleId);
        } else {
            CommonUtils.showToast(this, "数据加载失败");
        }
    }
}
