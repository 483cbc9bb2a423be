/*
 * Shows the member's code and its validity period, and renders a QR code whose content depends on
 * a value fetched from the server. initViews reads the code and the start and end times from the
 * launching intent, fills the text views and calls updateVipCode. On a successful response,
 * showQrCode wraps the user's role id, the interest id and the returned timestamp in a JSON
 * payload inside a link, encodes the link as a QR bitmap and keeps the link in the image's tag.
 * Tapping the code later reads that tag to build an enlarged copy in an overlay, which a tap on
 * the overlay hides.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.bean.QcCode;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.network.restful.api.request.integral.UpdateVipCodeResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.RatioImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class MyVipCodeActivity extends TitleBarActivity {

    private String vipCode;
    private TextView codeText;
    private TextView timeText;
    private ImageView qrImage;
    /**
     * Full-screen overlay holding the enlarged code; it is shown by the clickCode tap and hidden
     * by tapping the overlay itself.
     */
    private View codeLayout;
    private RatioImageView enlargedCodeImage;
    private long startTime, endTime;
    /**
     * Built on the first enlarge tap and reused after that; onDestroy recycles it.
     */
    private Bitmap enlargedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip_code);
        setTitle2("");
        initViews();
    }


    private void initViews() {
        // If the extra is absent, vipCode is null and the concatenation below shows the text
        // "null".
        vipCode = getIntent().getStringExtra("code");
        // Both times default to 0 when the intent does not carry them, and are then formatted as
        // given.
        startTime = getIntent().getLongExtra("startTime", 0L);
        endTime = getIntent().getLongExtra("endTime", 0L);

        codeText = (TextView) findViewById(R.id.vipCode);
        timeText = (TextView) findViewById(R.id.vipTime);
        qrImage = (ImageView) findViewById(R.id.qcIv);
        codeLayout = findViewById(R.id.codeRl);
        enlargedCodeImage = (RatioImageView) findViewById(R.id.codeImg);
        codeLayout.setOnClickListener(this);
        findViewById(R.id.clickCode).setOnClickListener(this);

        codeText.setText(vipCode + "");
        timeText.setText(DateUtil2.formatDate(startTime) + "-" + DateUtil2.formatDate(endTime));
        updateVipCode();
    }

    /**
     * Called only from a successful updateVipCode response, with the server's value as timestamp.
     */
    private void showQrCode(long rid, long iid, long timestamp) {
        long companyId = 0l;
        String cid = getResources().getString(R.string.company_interest_id);
        // companyId stays 0 when the resource string is empty or not a number, because the parse
        // error is swallowed.
        try {
            if (!TextUtils.isEmpty(cid))
                companyId = Long.valueOf(cid);
        } catch (Exception e) {

        }
        QcCode qcCode = new QcCode();
        qcCode.setType(4);
        qcCode.setSchemeName("com.zenvolio.app-" + getResources().getString(R.string.company_interest_id));
        QcCode.Info info = new QcCode.Info();
        info.setIid(iid);
        info.setRid(rid);
        info.setTimestamp(timestamp);
        qcCode.setData(info);
        String codeStr = GsonUtil.toJson(qcCode);

        String url = String.format("http://m.app.example/down.html?channel=%s&iid=%s&info=%s", "company", companyId + "", codeStr);

        Bitmap bitmap = createQrBitmap(url, 282f, 282f);
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
            // The tag is the only place the encoded link is kept; onClick uses it to rebuild the
            // code at overlay size, so enlarging does nothing until this line has run.
            qrImage.setTag(url);
        } else {
            CommonUtils.showToast(MyVipCodeActivity.this, "二维码生成失败");
        }
    }

    // The code is always rendered at a fixed size; width and height are not used
    private Bitmap createQrBitmap(String url, float width, float height) {
        Bitmap bitmap = null;
        try {
            BarcodeEncoder writer = new BarcodeEncoder();
            bitmap = writer.encodeBitmap(url, BarcodeFormat.QR_CODE, ScreenUtils.dp2px(282.0f), ScreenUtils.dp2px(282.0f));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void updateVipCode() {
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        apiParam.setUrl(MallApiUrls.UPDATE_VIP_CODE);
        apiParam.setResponseClazz(UpdateVipCodeResponse.class);
        apiParam.putParam("iid", getInterestId2());
        // The role id comes from the user's role for the current interest, and the same lookup is
        // repeated when the response arrives.
        apiParam.putParam("rid", AppApplication.getUserRole(this.getInterestId2()).getId());
        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener<UpdateVipCodeResponse>(this) {
            @Override
            public void onResponse(UpdateVipCodeResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    showQrCode(AppApplication.getUserRole(getInterestId2()).getId(), getInterestId2(), response.getData());

                }
            }
        }, new MyResponseErrorListener(this) {
        }), true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clickCode:
                // Guards against tapping before a QR code exists, because the tag is null until
                // showQrCode succeeds.
                if (qrImage.getTag() != null && qrImage.getTag() instanceof String) {
                    codeLayout.setVisibility(View.VISIBLE);
                    // The enlarged bitmap is generated once per activity; later taps reuse it even
                    // if the tag changes.
                    if (enlargedBitmap == null) {
                        enlargedBitmap = createQrBitmap((String) qrImage.getTag(), (float) enlargedCodeImage.getWidth(), (float) enlargedCodeImage.getHeight());
                    }
                    if (enlargedBitmap != null)
                        enlargedCodeImage.setImageBitmap(enlargedBitmap);
                    else
                        CommonUtils.showToast(this, "二维码生成失败");
                }
                break;
            case R.id.codeRl:
                codeLayout.setVisibility(View.GONE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the enlarged bitmap is owned and recycled here; nulling it keeps a later check from
        // touching a recycled bitmap.
        if (enlargedBitmap != null && !enlargedBitmap.isRecycled()) {
            enlargedBitmap.recycle();
            enlargedBitmap = null;
        }
    }
}
