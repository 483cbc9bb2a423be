/*
 * Tests product sharing and the poster price of a discounted good. The first test reads the share
 * link from the server and waits, by reflection, until the detail screen's private shareUrl field
 * holds the same link. It then opens the poster, decodes the QR bitmap with ZXing and compares the
 * text. Finally it saves the poster, checks the file is non-empty, and tries WeChat sharing from
 * the dialog. The second test opens the second hot good's poster and checks the price it shows.
 */
package com.zenvolio.app3023.coreui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.ProductQrCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A good's QR poster carries the share link the server gives (and saves); sharing to WeChat. */
public class ProductShareTest extends AppTest {

    @Test
    public void qrPosterOfTheShareLinkAndShareDialog() throws Exception {
        // Child 2 of the hot-goods grid is expected to be 玻璃飘逸杯, product 1004, whose link is
        // fetched below.
        ShopRun.tap(((ViewGroup) ShopRun.shopHeader().findViewById(R.id.fbl_shop_goods)).getChildAt(2));
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "玻璃飘逸杯");
        String link = ShopRun.mall("GET", "/v1/products/share/1004", null).get("data").getAsString();
        // the poster gets the link the detail screen asked for; that reply may still be on its way
        java.lang.reflect.Field shareUrl = ProductDetailActivity.class.getDeclaredField("shareUrl");
        // shareUrl is private, so access must be forced. The wait polls for up to 10 s before the
        // poster is opened.
        shareUrl.setAccessible(true);
        AppRun.until("the detail's share link", 10000, () -> link.equals(shareUrl.get(detail)));

        ShopRun.tap(detail.findViewById(R.id.iv_qrcde));
        ProductQrCodeActivity poster = AppRun.waitFor(ProductQrCodeActivity.class, 5000);
        // The cast assumes the poster's image is a BitmapDrawable; any other drawable throws here.
        Bitmap qr = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels copies ARGB values row by row, with a stride equal to the width.
        // RGBLuminanceSource turns them into brightness and HybridBinarizer thresholds them.
        // decode throws if no QR code is found, which fails the test.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        ShopRun.tap(poster.findViewById(R.id.iv_download));
        // The saved file's path is whatever follows the toast's fixed prefix.
        String saved = ShopRun.waitToastStarting("下载成功，文件已存放到").substring("下载成功，文件已存放到".length());
        assertTrue(new java.io.File(saved).length() > 0);

        ShopRun.tap(detail.findViewById(R.id.iv_share));
        // The share dialog is reached through Robolectric's record of the most recently shown
        // dialog.
        ShopRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat));
        ShopRun.waitToast("未安装微信");
    }

    /** A good in the running 聚划算 (檀香线香, 99 → 79): its QR poster shows the activity price. */
    @Test
    public void qrPosterShowsTheActivityPrice() throws Exception {
        ShopRun.tap(((ViewGroup) ShopRun.shopHeader().findViewById(R.id.fbl_shop_goods)).getChildAt(1));
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "檀香线香");
        ShopRun.tap(detail.findViewById(R.id.iv_qrcde));
        ProductQrCodeActivity poster = AppRun.waitFor(ProductQrCodeActivity.class, 5000);
        // The poster must show the activity price, 79, rather than the list price of 99.
        assertEquals("¥79.00", ShopRun.text(poster, R.id.tv_product_price));
    }
}
