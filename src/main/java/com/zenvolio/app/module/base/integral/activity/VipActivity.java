/*
 * Shows the current user's membership: the name and avatar come from the locally held role, and
 * showProgress fetches the expiry and the rule list from VIP_INFO. showVipInfo keeps the response
 * for later clicks and switches between two states: the remaining days with the member code entry,
 * or the buy prompt. The buy button opens PayIntegralActivity, and an OK result with a positive
 * count fetches the info again. The member code entry passes the kept number and dates to
 * MyVipCodeActivity.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.integral.VipResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.SignInDetailsBean;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.List;

/**
 * 我的会员
 **/

public class VipActivity extends TitleBarActivity {

    private Button buyButton;
    private ListView ruleList;
    private VipRuleAdapter ruleAdapter;

    private ImageView avatarView;
    private EmojiconTextView nameView;
    private TextView signatureView;

    /**
     * Remaining days from the last unexpired response; it starts at 0, an expired response leaves
     * it unchanged, and it is sent as "count" when the buy button opens PayIntegralActivity.
     */
    private long vipDays;

    /**
     * The last response that reached showVipInfo; it stays null until the first successful
     * response, and the member code click checks for that.
     */
    private VipResponse vipResponse;

    private void initViews() {
        setTitle2("");

        ruleList = (ListView) findViewById(R.id.gridView);
        ruleAdapter = new VipRuleAdapter();
        ruleList.setAdapter(ruleAdapter);

        buyButton = (Button) findViewById(R.id.buyBtn);
        buyButton.setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.avatarIv);
        nameView = (EmojiconTextView) findViewById(R.id.nameTv);
        signatureView = (TextView) findViewById(R.id.signature);

        String avatarUrl = AppApplication.getCurrentUserRole(interestId).getImgPath();
        String nameStr = AppApplication.getCurrentUserRole(interestId).getNickname();

        nameView.setText(nameStr);
        // Requests a 60 by 60 thumbnail of the role's avatar and cuts it to a circle, with the
        // placeholder shown until it loads.
        Glide.with(this).load(BarcodeLauncher.getThumbnailUrl(avatarUrl, 60.0F, 60.0F)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_me_avatar).centerCrop().bitmapTransform(new Transformation[]{new GlideCircleTransform(this)}).into(avatarView);

        findViewById(R.id.vipCodeClick).setOnClickListener(VipActivity.this);

        // showProgress sends the VIP_INFO request whose success fills the rest of the screen.
        showProgress();
    }

    private void showVipInfo(VipResponse response) {

        vipResponse = response;

        if (response.getT1() != null) {
            long time = response.getT1().getInvalidTime() - System.currentTimeMillis();
            // Only an expiry still in the future counts as active; an expiry at or before now
            // shows the buy prompt and hides the member code entry.
            if(time>0) {
                // 剩余天数，不足一天按一天计
                vipDays = (int) ((response.getT1().getInvalidTime() - System.currentTimeMillis())/(24 * 3600 * 1000) + 1);
                // For example, 216,000,000 ms left (2.5 days) divides to 2 and shows 3; the int
                // result is widened back into the long field.
                signatureView.setText("会员到期还有:" + vipDays + "");
                buyButton.setText("");
                findViewById(R.id.vipCodeClick).setVisibility(View.VISIBLE);
            }else{
                signatureView.setText("开通会员，开启VIP之旅");
                buyButton.setText("");
                buyButton.setVisibility(View.VISIBLE);
                findViewById(R.id.vipCodeClick).setVisibility(View.GONE);
            }
        }
        // The rule list is filled whenever T2 is present, whether or not T1 was.
        if(response.getT2()!=null) {
            ruleAdapter.setRules(response.getT2());
        }
    }

    private void showProgress() {
        ApiParam param = new ApiParam(AppApplication.getAccessToken());
        param.setUrl(MallApiUrls.VIP_INFO);
        param.setResponseClazz(VipResponse.class);
        param.putParam("iid", interestId);
        param.putParam("rid", AppApplication.getCurrentUserRole(interestId).getId());
        param.putParam("uid", AppApplication.getCurrentUserRole(interestId).getUid());
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<VipResponse>(this) {
            @Override
            public void onResponse(VipResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    showVipInfo(response);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == 1001) {
                if (data != null) {
                    long days = data.getLongExtra("count", 0);
                    // A non-OK result, another request code, missing data or a count of 0 or less
                    // leaves the screen as it is; otherwise the whole VIP info is fetched again
                    // rather than patched locally.
                    if (days > 0) {
                        showProgress();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buyBtn:
                Intent intent = new Intent();
                intent.putExtra("count", vipDays);
                // Unlike the sign-in screen's call, this one adds a "type" extra of 1 alongside
                // the day count.
                intent.putExtra("type",1);
                intent.setClass(VipActivity.this,PayIntegralActivity.class);
                startActivityForResult(intent,1001);
                break;
            case R.id.vipCodeClick:
                // The code screen opens only after a response has been kept, and it receives the
                // member number, updateTime as the start and invalidTime as the end.
                if (vipResponse != null) {
                    Intent vipCodeIntent = new Intent(VipActivity.this, MyVipCodeActivity.class);
                    vipCodeIntent.putExtra("code", vipResponse.getT1().getVipNo());
                    vipCodeIntent.putExtra("startTime",vipResponse.getT1().getUpdateTime());
                    vipCodeIntent.putExtra("endTime",vipResponse.getT1().getInvalidTime());
                    startActivity(vipCodeIntent);
                }
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        initViews();
    }

    /**
     * Works the same way as the sign-in screen's rule adapter: a null list gives 0 rows, every row
     * id is 0, and recycled rows reuse the VipContentHolder kept in their tag.
     */
    private class VipRuleAdapter extends BaseAdapter {

        private List<SignInDetailsBean> rules;

        public void setRules(List<SignInDetailsBean> rules){
            this.rules = rules;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rules != null ? rules.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            VipContentHolder contentHolder = null;
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.item_rule_layout,parent,false);
                contentHolder = new VipContentHolder(convertView);
                convertView.setTag(contentHolder);
            }else{
                contentHolder = (VipContentHolder) convertView.getTag();
            }

            SignInDetailsBean signInDetailsBean = rules.get(position);
            contentHolder.contentView.setText(signInDetailsBean.getRule());

            return convertView;
        }
    }

    /**
     * Holds the row's contentTv so recycled rows skip the view lookup.
     */
    class VipContentHolder{

        TextView contentView;

        public VipContentHolder(View view){
            contentView = (TextView) view.findViewById(R.id.contentTv);
        }

    }
}
