/*
 * Shows a profile card for the user's character, with name, community name and a round avatar, and
 * a QR code below it. onCreate reads the intent extras, fills the views, loads the avatar with
 * Glide, and then calls generateQrCode. generateQrCode builds a QcCode JSON payload holding the
 * role id and interest id, places it in the query string of a download-page URL, and encodes that
 * URL as a square 180dp bitmap. If the user-name or interest-name extra is missing, the card keeps
 * its layout defaults and no code is made.
 */
package com.zenvolio.app.activity.qc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.bean.QcCode;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QcImageActivity extends TitleBarActivity {

    private ImageView qrImage;

    /**
     * 生成二维码
     */
    private void generateQrCode(long rid, long myInterestId) {
        String iid = getResources().getString(R.string.company_interest_id);
        // The app-wide interest id is read from a string resource. An empty or non-numeric value
        // leaves it at 0, and the parse exception is swallowed.
        long interestId = 0;
        try {
            if (!TextUtils.isEmpty(iid)) {
                interestId = Long.valueOf(iid);
            }
        } catch (Exception e) {
        }

        QcCode qrCode = new QcCode();
        qrCode.setType(2);
        // The scheme name uses the raw resource text, so it is built even when the parse above
        // fell back to 0.
        qrCode.setSchemeName("com.zenvolio.app" + "-" + getResources().getString(R.string.company_interest_id));

        QcCode.Info qcCodeInfo = new QcCode.Info();
        qcCodeInfo.setIid(myInterestId);
        qcCodeInfo.setRid(rid);
        qrCode.setData(qcCodeInfo);

        String infoStr = GsonUtil.toJson(qrCode);
        // The channel is fixed. iid is the app-wide id parsed above, so a bad resource gives
        // iid=0. info carries this user's role and interest ids as JSON.
        String data = String.format("http://m.download.example/down.html" + "?channel=" + "%s" + "&iid=" + "%s" + "&info=" + "%s", "company", interestId +"", infoStr);

        Bitmap qrBitmap = null;
        try {
            // Both sides go through dpToPx, so the code measures 180dp on any screen density.
            qrBitmap = new BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE,
                    ScreenUtils.dpToPx(180), ScreenUtils.dpToPx(180));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // When the encoder throws, qrBitmap stays null and a toast replaces the image.
        if (qrBitmap != null) {
            qrImage.setImageBitmap(qrBitmap);
        } else {
            CommonUtils.showToast(this, "二维码生成失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("二维码");
        setContentView(R.layout.activity_scaned_image);

        qrImage = (ImageView) findViewById(R.id.scan_image);
        TextView nameText = (TextView) findViewById(R.id.name);
        TextView worldText = (TextView) findViewById(R.id.world);
        ImageView imgLabel = (ImageView) findViewById(R.id.head_img);

        String userName = getIntent().getStringExtra("user_name");
        String interestName = getIntent().getStringExtra("extra_interest_name");

        // Both names are required. Returning here skips the avatar, the labels and the QR code.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(interestName)) {
            return;
        }
        String imgUrl = getIntent().getStringExtra("extra_image_path");
        long rid = getIntent().getLongExtra("role_id", 0);
        long myInterestId = getIntent().getLongExtra("extra_interest_id", 0);

        // The avatar is requested at a 60x60 size and then cropped to a circle.
        String imgUrlReal = CommonUtils.getResizedImageUrl(imgUrl, 60f, 60f);
        nameText.setText(userName);
        worldText.setText("来自 “" + interestName + "”的人物");

        Glide.with(this)
                .load(imgUrlReal)
                .placeholder(R.drawable.placeholder_me_avatar)
                .centerCrop()
                .bitmapTransform(new GlideCircleTransform(this))
                .into(imgLabel);
        generateQrCode(rid, myInterestId);
    }
}
