/*
 * Builds a QR code for a shop and lets the user save it as a PNG or share it as a card. onCreate
 * fills the shop name and description from the intent, then calls loadQrCode. loadQrCode loads the
 * shop logo through Glide as a circular bitmap. Inside the load callback it builds a JSON payload
 * with the role and interest ids, embeds it in the share URL, encodes that URL as a QR bitmap, and
 * draws the scaled logo at its centre. The callback stores shareUrl and qrBitmap, which both click
 * handlers check first, so save and share do nothing until the code exists.
 */
package com.zenvolio.app.module.shopping.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zenvolio.app.bean.QcCode;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;

import org.json.JSONObject;

public class ShoppingQRCodeActivity extends TitleBarActivity {

    private ImageView qrCodeView;
    private ImageView shopLogoView;
    private TextView shopNameView;
    private TextView shopDescView;
    private long roleId;
    private String imageUrl;
    /**
     * Set only after a successful encode. Read by saveQrCodeImage and by the share handler.
     */
    private Bitmap qrBitmap;
    /**
     * Set in the logo callback before encoding, so it can be non-empty even when encoding fails.
     */
    private String shareUrl;

    /**
     * Does nothing while qrBitmap is null. The file name comes from the role id, so role 42 gives
     * code42.png, and saving again for the same role reuses that name. The media scanner is
     * notified with the full path so the gallery picks up the file.
     */
    private void saveQrCodeImage() {
        if (qrBitmap != null) {
            String fileName = "code" + roleId + ".png";
            BitmapUtils.saveImage(FileSaveDir.SAVE_IMAGE, fileName, qrBitmap);
            CommonUtils.notifyMediaScanner(this, FileSaveDir.SAVE_IMAGE + fileName);
            Toast.makeText(this, "图片已保存到" + FileSaveDir.SAVE_IMAGE + fileName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * QR generation happens inside the logo load callback, because the logo bitmap is needed for
     * the centre overlay. shareUrl and qrBitmap are set only here, after the logo arrives or fails
     * to load; without a logo the code is built without the overlay.
     */
    private void loadQrCode(final long roleId, final long iid, String imageUrl) {
        // The target shows the circular logo in shopLogoView through super.setResource. It then
        // uses the same bitmap for the overlay.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .transform(new GlideCircleTransform(this))
                .into(new BitmapImageViewTarget(shopLogoView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);

                        String companyId = getResources().getString(R.string.company_interest_id);
                        long companyIdL = 0;
                        try {
                            // An empty or non-numeric company_interest_id resource leaves the id
                            // at 0, which becomes the iid query value.
                            companyIdL = TextUtils.isEmpty(companyId) ? 0 : Long.valueOf(companyId);
                        } catch (Exception e) {
                        }
                        QcCode code = new QcCode();
                        code.setType(2);
                        // The scheme name appends the raw resource text, not the parsed number.
                        code.setSchemeName("com.zenvolio.app-" + getResources().getString(R.string.company_interest_id));

                        QcCode.Info info = new QcCode.Info();
                        info.setIid(iid);
                        info.setRid(roleId);
                        code.setData(info);
                        // GsonUtil serializes the payload to JSON. String.format places that text
                        // and the company id into the query string as they are.
                        String userInfo = GsonUtil.toJson(code);
                        shareUrl = String.format("http://m.shop.example/down.html?channel=%s&iid=%s&info=%s",
                                "company", companyIdL + "", userInfo);
                        LogUtil2.logError("QcImageActivity", "createBitmap content=" + shareUrl);

                        // The side length in pixels for 146.6 dp, so the code keeps the same
                        // physical size across screen densities.
                        int size = ScreenUtils.dpToPx(146.6f);
                        Bitmap mBitmap = null;
                        try {
                            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                            // Level H is the highest QR error correction level. It lets the code
                            // still be read with its centre covered by the logo. The margin is one
                            // module wide.
                            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                            hints.put(EncodeHintType.MARGIN, 1);
                            mBitmap = new BarcodeEncoder().encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, size, size, hints);
                            // Draw the scaled shop logo in the centre of the QR code
                            Canvas canvas = new Canvas(mBitmap);
                            Matrix matrix = new Matrix();
                            // Scales the logo to 70 percent. A 100 by 100 logo becomes 70 by 70,
                            // and on a 300 pixel code it is drawn at (300 - 70) / 2 = 115 on each
                            // axis.
                            matrix.setScale(0.7f, 0.7f);
                            // A null resource comes from onLoadFailed. The code is then kept
                            // without an overlay.
                            if (resource != null) {
                                Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, false);
                                canvas.drawBitmap(bitmap, (mBitmap.getWidth() - bitmap.getWidth()) / 2, (mBitmap.getHeight() - bitmap.getHeight()) / 2, new Paint());
                            }
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        // mBitmap stays null only if encoding threw WriterException. In that case
                        // qrBitmap keeps its old value and a failure toast is shown.
                        if (mBitmap != null) {
                            qrBitmap = mBitmap;
                            qrCodeView.setImageBitmap(mBitmap);
                        } else {
                            CommonUtils.showToast(ShoppingQRCodeActivity.this, "二维码生成失败");
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Without a logo the code is still built, just without the centre overlay
                        setResource(null);
                        // setResource runs before the super call, so the error drawable that the
                        // super call sets is what stays in the logo view.
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save:
                saveQrCodeImage();
                break;
            case R.id.share:
                // Sharing needs both a bitmap and a URL. Before the callback has run, a tap does
                // nothing.
                if (qrBitmap != null && !TextUtils.isEmpty(shareUrl)) {
                    try {
                        CommonCard card = new CommonCard();
                        // The title and description come from the views filled in onCreate, not
                        // from separate fields.
                        card.setCardTitle(shopNameView.getText().toString());
                        card.setCardType(2002);
                        card.setCardDescr(shopDescView.getText().toString());
                        JSONObject clickJson = new JSONObject();
                        // The card's click payload is a JSON object holding only the share URL.
                        clickJson.put("url", shareUrl);
                        card.setCardImage(imageUrl);
                        card.setCardClick(clickJson.toString());
                        CardShareDialogFactory.create().share(this, card);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("二维码");
        setContentView(R.layout.activity_qrcode);

        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        shopLogoView = (ImageView) findViewById(R.id.iv_my_shop);
        shopNameView = (TextView) findViewById(R.id.tv_my_shop_name);
        shopDescView = (TextView) findViewById(R.id.tv_my_shop_desc);

        // roleId is kept as a field because the saved file name uses it. iid is only passed to
        // loadQrCode.
        roleId = getIntent().getLongExtra("role_id", -1);
        long iid = getIntent().getLongExtra("intrest_id", -1);
        shopNameView.setText(getIntent().getStringExtra("name"));
        shopDescView.setText(getIntent().getStringExtra("club_desc"));
        imageUrl = getIntent().getStringExtra("imageUrl");

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Starts the logo load, and the QR code is built from its callback. The listeners above
        // are set first, but save and share stay inert until then.
        loadQrCode(roleId, iid, imageUrl);
    }
}
