/*
 * Shows the user's points balance and a rule list, and lets the user exchange points or open
 * PayIntegralActivity. requestSignInInfo runs once from initViews, and its response sets
 * integralTotal and the rule adapter. After that, integralTotal is kept up to date locally without
 * fetching again: it is lowered after a successful exchange and raised by the count
 * PayIntegralActivity returns. A click on signInLl opens the exchange dialog, whose checked amount
 * goes to exchangeCoin, and a click on signinTotal opens the rules page in H5Activity.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.SignInDetailsBean;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.SignInResponse;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.view.dialog.EditTextDialog;

import java.util.List;

/**
 * 我的签到
 **/

public class SignInActivity extends TitleBarActivity {

    private View signLayout;
    private TextView integralView;
    private TextView totalView;
    private TextView signTv;

    private TextView signNumView;
    private TextView signClickView;

    private View centerLine;
    private ListView ruleList;
    private SignInRuleAdapter ruleAdapter;

    /**
     * integralTotal is the balance shown in integralView and the upper bound for an exchange;
     * signCount holds the response's total sign count.
     */
    private long signCount, integralTotal;

    private void initViews() {
        setTitle2("");

        // The right-side text action, whose click opens PayIntegralActivity, is set up only when
        // BarcodeLauncher.hasFlag reports flag 13 on the current role's interest.
        if(BarcodeLauncher.hasFlag(AppApplication.getCurrentUserRole(getInterestId2()).getInterest().getFlag(), 13)) {
            setRightTextOnly("");
        }

        integralView = (TextView) findViewById(R.id.integralNum);
        totalView = (TextView) findViewById(R.id.signinTotal);
        signClickView = (TextView) findViewById(R.id.signinClick);
        signTv = (TextView) findViewById(R.id.signinTv);
        signNumView = (TextView) findViewById(R.id.signinNum);
        centerLine = findViewById(R.id.centerLine);
        signLayout = findViewById(R.id.signInLl);
        signLayout.setOnClickListener(this);
        totalView.setOnClickListener(this);

        ruleList = (ListView) findViewById(R.id.gridView);
        ruleAdapter = new SignInRuleAdapter();
        ruleList.setAdapter(ruleAdapter);

        requestSignInInfo();
    }

    /**
     * 兑换
     **/
    private void exchangeCoin(final int coinNum, final EditTextDialog dialog) {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(MallApiUrls.GIVE_BASIC_URL);
        param.setResponseClazz(ApiResponse.class);

        // uid,角色id,时间戳 加密后作为 secret
        String secret = BaseApplication.getCurrentUserRole(getInterestId2()).getUid() + "," + BaseApplication.getCurrentUserRole(getInterestId2()).getId() + "," + System.currentTimeMillis();
        // If encryption throws, the stack trace is printed and the request still goes out without
        // a secret parameter.
        try {
            param.putParam("secret", GoodsIdCodec.encrypt(secret, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.putParam("channel", "phone");
        param.putParam("rid", BaseApplication.getCurrentUserRole(getInterestId2()).getId());
        param.putParam("coinNum", coinNum);
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                super.onResponse(apiResponse);
                // Only a successful result dismisses the dialog and lowers the balance; otherwise
                // the dialog stays open with the typed amount.
                if (apiResponse.isSuccess()) {
                    dialog.dismiss();

                    BarcodeLauncher.showToast(SignInActivity.this, "");

                    // The balance is lowered locally rather than fetched again: 800 points minus
                    // an exchange of 600 shows 200.
                    integralTotal = integralTotal - coinNum;
                    integralView.setText("" + integralTotal + "");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), true);
    }

    private void showSignInInfo(SignInResponse response) {
        // T1 and T2 are handled independently, so a response carrying only the rule list still
        // fills the list, and one carrying only T1 still updates the balance.
        if(response.getT1()!=null){
            integralTotal = response.getT1().getGive_coin();
            signCount = response.getT1().getTotalSignCount();

            integralView.setText("" + integralTotal + "");
            // With T1 present, the click hint replaces the sign text, the count and the divider,
            // and signLayout is made clickable.
            signClickView.setVisibility(View.VISIBLE);
            signTv.setVisibility(View.GONE);
            signNumView.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
            signLayout.setClickable(true);
        }
        if(response.getT2()!=null) {
            ruleAdapter.setRules(response.getT2());
        }
    }

    private void showExchangeDialog() {
        final EditTextDialog dialog = new EditTextDialog(this);
        dialog.setTitle("");
        // Input is limited to 10 characters and to the digits 0 to 9, so no sign, decimal point or
        // space can be typed.
        dialog.setMaxLength(10);
        dialog.setHint("");
        dialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        dialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Integer.valueOf throws on empty text or on a ten-digit value above
                    // 2147483647, and the catch turns either case into a toast instead of a crash.
                    int num = Integer.valueOf(dialog.getInputText());
                    // An amount is accepted only from 500 up to integralTotal inclusive: with 800
                    // points, 600 is exchanged, 900 is refused as above the total and 400 as below
                    // the minimum. The total is checked first, so with 300 points an input of 400
                    // reports the total limit.
                    if (num > integralTotal) {
                        BarcodeLauncher.showToast(SignInActivity.this, "兑换数量不能大于总积分");
                    } else if (num < 500) {
                        BarcodeLauncher.showToast(SignInActivity.this, "兑换数量不能小于" + 500 + "");
                    } else {
                        exchangeCoin(num, dialog);
                    }
                } catch (Exception e) {
                    BarcodeLauncher.showToast(SignInActivity.this, "");
                }
            }
        });
        dialog.show();

    }

    private void requestSignInInfo() {
        ApiParam param = new ApiParam(AppApplication.getAccessToken());
        param.setUrl(MallApiUrls.INTEGRAL_INFO);
        param.setResponseClazz(SignInResponse.class);
        param.putParam("iid", interestId);
        param.putParam("rid", AppApplication.getCurrentUserRole(interestId).getId());
        param.putParam("uid", AppApplication.getCurrentUserRole(interestId).getUid());
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<SignInResponse>(this) {
            @Override
            public void onResponse(SignInResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    showSignInInfo(response);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), true);
    }

    /**
     * 消费积分
     **/

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();

        Intent intent = new Intent();
        // The current balance is passed as "count", and request code 1001 ties the result back to
        // onActivityResult.
        intent.putExtra("count", integralTotal);
        intent.setClass(SignInActivity.this,PayIntegralActivity.class);
        startActivityForResult(intent,1001);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){
        // Only an OK result for request 1001 that carries data changes the balance; the returned
        // count is added as it is, so 800 plus 200 shows 1000, and a missing extra adds 0.
        if(resultCode == RESULT_OK){
            if(requestCode == 1001) {
                if(data != null) {
                    long count = data.getLongExtra("count",0);
                    integralTotal = integralTotal+count;
                    integralView.setText("" + integralTotal + "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        /**
         * 兑换
         **/
            case R.id.signInLl:
                showExchangeDialog();
                break;
        /**
         * 积分规则
         **/
            case R.id.signinTotal:
                Intent intent = new Intent();
                intent.setClass(SignInActivity.this,H5Activity.class);
                intent.putExtra("url","http://m.integral.example/site/app/info/helper_rule1.html");
                startActivity(intent);
                break;
            // Any other clicked view falls through to TitleBarActivity's onClick.
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        initViews();
    }


    /**
     * Feeds the rule list into the ListView, one item_rule_layout row per rule text.
     */
    private class SignInRuleAdapter extends BaseAdapter {

        private List<SignInDetailsBean> rules;

        public void setRules(List<SignInDetailsBean> rules){
            this.rules = rules;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list reports 0 rows, and ListView asks for getItem and getView only with
            // positions below this count, so those methods index the list directly.
            return rules != null ? rules.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SignInContentHolder contentHolder = null;
            // Recycled rows carry their holder in the view tag, so the view lookup runs once per
            // inflated row; layoutInflater is reached through the enclosing activity's class.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.item_rule_layout,parent,false);
                contentHolder = new SignInContentHolder(convertView);
                convertView.setTag(contentHolder);
            }else{
                contentHolder = (SignInContentHolder) convertView.getTag();
            }

            SignInDetailsBean signInDetailsBean = rules.get(position);
            contentHolder.contentView.setText(signInDetailsBean.getRule());

            return convertView;
        }
    }

    /**
     * Caches the row's contentTv so getView does not look it up again when a row is reused.
     */
    class SignInContentHolder{

        TextView contentView;

        public SignInContentHolder(View view){
            contentView = (TextView) view.findViewById(R.id.contentTv);
        }

    }

}
