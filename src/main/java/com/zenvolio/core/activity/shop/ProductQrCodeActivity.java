/*
 * Shows one product's image, title and price beside a QR code of its share link, and saves the
 * whole layout as an image on request. initData parses the product JSON from the launching intent,
 * fills the views and then draws the QR code from the share URL. On the first tap of the download
 * button, saveLayoutImage renders mainLayout's drawing cache to a file on an IO thread and records
 * the path. Once a save has succeeded, later taps only repeat the saved path.
 */
package com.zenvolio.core.activity.shop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.bean.ProductDetail;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductQrCodeActivity extends BaseActivity {

    @BindView(R.id.iv_right_next)
    ImageView ivProductImage;
    @BindView(R.id.selectCheckBox)
    TextView tvProductName;
    @BindView(R.id.city)
    TextView tvProductPrice;
    @BindView(R.id.textureView)
    ImageView ivQrCode;
    @BindView(R.id.commentHintBtn)
    ImageView ivDownload;

    private ProductDetail productDetail;
    private String shareUrl = "";
    /**
     * Set after a successful save; from then on the download button only reports savedPath instead
     * of saving again.
     */
    private boolean downloaded = false;

    private String savedPath = "";

    @BindView(R.id.contentView)
    RelativeLayout mainLayout;

    public ProductQrCodeActivity() {
        super(ResourceIds.layout.activity_product_qr_code, 5);
    }

    /**
     * Captures mainLayout through its drawing cache on the main thread, writes the bitmap with
     * ImageLoader on an IO thread, and handles the result back on the main thread.
     */
    private void saveLayoutImage() {
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();
        final Bitmap bitmap = mainLayout.getDrawingCache();
        Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // One value is emitted: the string from saveBitmapToFile, which becomes
                        // the path shown to the user.
                        subscriber.onNext(ImageLoader.saveBitmapToFile(bitmap));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        downloaded = true;
                        savedPath = s;
                        showToast("下载成功，文件已存放到" + s);
                    }

                    @Override
                    public void onCompleted() {
                        // Skips recycling when the cache returned null or the bitmap is already
                        // recycled.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure leaves downloaded false, so the next tap tries to save again.
                        showToast("下载失败");
                    }
                });
    }

    @Override
    public void initData() throws Exception {
        // The "product" extra holds a ProductDetail as JSON; its data Product supplies the image,
        // title and prices.
        productDetail = new Gson().fromJson(getIntent().getStringExtra("product"), ProductDetail.class);
        shareUrl = getIntent().getStringExtra("shareUrl");
        Product product = productDetail.getData();
        ImageLoader.loadImage(productDetail.getData().getProductImg(), ivProductImage);
        tvProductName.setText(productDetail.getData().getTitle());
        // The activity price is used when present, otherwise the sales price, both to two
        // decimals; for example, a price of 12.5 appears as ¥12.50.
        if (productDetail.getData().getActivityPrice() != null) {
            tvProductPrice.setText(String.format("¥%.2f", product.getActivityPrice()));
        } else {
            tvProductPrice.setText(String.format("¥%.2f", product.getSalesPrice()));
        }
        showQrCode();
    }

    /**
     * Encodes shareUrl into a square QR matrix 150dp on each side and paints it pixel by pixel
     * into an ARGB bitmap for ivQrCode. An empty URL leaves the view unchanged, and an encoding
     * error is only printed.
     */
    public void showQrCode() {
        int width = ScreenUtils.dp2px(150.0F);
        int height = ScreenUtils.dp2px(150.0F);
        try {
            if (!TextUtils.isEmpty(shareUrl)) {
                Hashtable<EncodeHintType, String> hst = new Hashtable<>();
                // The character-set hint makes ZXing encode the URL text as UTF-8.
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix ma = new QRCodeWriter().encode(shareUrl, BarcodeFormat.QR_CODE, width, height, hst);
                // Pixels are stored row by row: module (m, i) goes to index i * width + m, so
                // column 3 of row 2 is index 2 * width + 3. Set modules are opaque black and the
                // rest opaque white.
                int[] pixels = new int[width * height];
                for (int i = 0; i < height; i++) {
                    for (int m = 0; m < width; m++) {
                        if (ma.get(m, i)) {
                            pixels[i * width + m] = 0xff000000;
                        } else {
                            pixels[i * width + m] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                ivQrCode.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.commentHintBtn)
    public void onViewClicked() {
        // The first successful save sets downloaded, so later taps repeat the stored path instead
        // of writing another file.
        if (!downloaded) {
            saveLayoutImage();
        } else {
            showToast("下载成功，文件已存放到" + savedPath);
        }
    }
}
