/*
 * Shows the membership details returned for the role, interest and timestamp passed in the
 * launching Intent. Those values are sent in one request, and on success the avatar, nickname,
 * remaining days, title, index and update date are filled in. onCreate sets the layout before
 * initViews looks up views, and initViews reads the extras before loadVipInfo builds the request
 * from them. A failed result and a network error both end in the same failure toast.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.bean.VipBean;
import com.zenvolio.app.network.restful.api.request.integral.ScanVipInfoResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.CircleImageView;

/**
 * 扫二维码显示会员信息
 **/

public class ScanVipInfoActivity extends TitleBarActivity {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView vipTimeView;

    private TextView levelView,indexView,joinTimeView;

    /**
     * Filled from the "intrest_id", "role_id" and "extra_time" extras in initViews; each falls
     * back to 0 when the extra is absent, and all three are sent as request parameters.
     */
    private long scannedInterestId;
    private long roleId;
    private long extraTime;

    private void initViews() {
        setTitle2("应用内扫描二维码");

        scannedInterestId = getIntent().getLongExtra("intrest_id",0);
        roleId = getIntent().getLongExtra("role_id",0);
        extraTime = getIntent().getLongExtra("extra_time",0L);

        avatarView = (CircleImageView) findViewById(R.id.avatarIv);
        nameView = (TextView) findViewById(R.id.nameTv);
        vipTimeView = (TextView) findViewById(R.id.vipTimeTv);
        levelView = (TextView) findViewById(R.id.vipLevel);
        indexView = (TextView) findViewById(R.id.vipIndex);
        joinTimeView = (TextView) findViewById(R.id.joinVipTime);


        findViewById(R.id.textView5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadVipInfo();
    }

    private void showVipInfo(VipBean vipBean){

        // Requests a thumbnail URL sized to 46dp converted to pixels and cuts it to a circle; the
        // placeholder avatar shows until the image arrives, and DiskCacheStrategy.ALL lets Glide
        // keep both the source and the transformed result on disk.
        Glide.with(this).load(CommonUtils.getThumbnailUrl(vipBean.getImgPath(), ScreenUtils.dpToPx(46.0F), ScreenUtils.dpToPx(46.0F))).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_me_avatar).centerCrop().bitmapTransform(new Transformation[]{new GlideCircleTransform(this)}).into(avatarView);
        // 剩余天数，不足一天按一天计
        int dayCount = (int) ((vipBean.getInvalidTime() - System.currentTimeMillis())/(24 * 3600 * 1000) + 1);
        nameView.setText(vipBean.getNickname());
        // dayCount is the remaining milliseconds divided by 86,400,000 with integer division, plus
        // one: 36 hours left gives 129,600,000 / 86,400,000 = 1, shown as 2, and 2 hours left
        // gives 0 + 1 = 1.
        vipTimeView.setText("距离会员到期还有:"+dayCount+"");
        levelView.setText(vipBean.getTitle()+"");
        indexView.setText(getString(R.string.company_interest_name)+""+vipBean.getIndex()+"");

        joinTimeView.setText(""+ DateUtil2.formatDate(vipBean.getUpdateTime()));
    }

    private void loadVipInfo(){
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.VIP_SCAN_INFO);
        apiParam.setResponseClazz(ScanVipInfoResponse.class);
        // iid and rid come from the Intent, while baseRoleId is the current user's own role id,
        // looked up with the inherited interestId field rather than with scannedInterestId.
        apiParam.putParam("iid", scannedInterestId);
        apiParam.putParam("baseRoleId",AppApplication.getCurrentUserRole(interestId).getId());
        apiParam.putParam("rid",roleId);
        apiParam.putParam("timeStamp",extraTime);
        sendRequestWithProgress(new ApiRequest(apiParam,new MyResponseListener<ScanVipInfoResponse>(this){
            @Override
            public void onResponse(ScanVipInfoResponse scanVipInfoResponse) {
                super.onResponse(scanVipInfoResponse);
                // A response that arrives but is not marked successful gets the same toast as a
                // network error, and the views keep their layout defaults.
                if(scanVipInfoResponse.isSuccess()){
                    showVipInfo(scanVipInfoResponse.getData());
                }else{
                    CommonUtils.showToast(ScanVipInfoActivity.this, "获取会员数据失败");
                }
            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError networkError) {
                super.onErrorResponse(networkError);
                CommonUtils.showToast(ScanVipInfoActivity.this, "获取会员数据失败");
            }
        }),true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_vip_info);
        initViews();
    }
}
