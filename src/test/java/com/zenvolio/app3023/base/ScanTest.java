package com.zenvolio.app3023.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.qc.QcImageActivity;
import com.zenvolio.app.activity.qc.ScanInterestInfoActivity;
import com.zenvolio.app.activity.qc.ScanRoleInfoActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.bean.QcCode;
import com.zenvolio.app.module.base.barcode.BarcodeCaptureActivity;
import com.zenvolio.app.module.base.integral.activity.MyVipCodeActivity;
import com.zenvolio.app.module.base.integral.activity.ScanVipInfoActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;

/** The home's scan icon: a member's QR card, a world's code and a VIP code, each opening its info screen. */
public class ScanTest extends BaseCase {

    /** The phone's two cameras (the scanner probes the back one). */
    @Before
    public void cameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void framesOn() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * The scanner opened from the home's title bar, its decoder reading text off the camera; the
     * screen the scanner opens for it. The display's frames come only as the test lets time pass
     * (the scanner's laser sweeps without end until a code is read).
     */
    private static <T extends Activity> T scan(IndexActivity index, String text, Class<T> opens) throws Exception {
        ShadowChoreographer.setPaused(true);
        index.findViewById(R.id.rightIcon).performClick();
        BarcodeCaptureActivity scanner = AppRun.waitFor(BarcodeCaptureActivity.class, 3000);
        View laser = scanner.findViewById(R.id.scannerLaser);
        frames(() -> laser.getTranslationY() > 0, "the laser to sweep (the decoder takes results then)");
        BarcodeView view = ((CompoundBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        frames(scanner::isFinishing, "the scanner to open a screen for " + text);
        return AppRun.waitFor(opens, 3000);
    }

    /** The text of the QR code an ImageView shows, read as the scanner's decoder reads it. */
    private static String decode(View image) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
    }

    /** The app runs, its clock and frames moving along, until done holds (at most 10 s). */
    private static void frames(BooleanSupplier done, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            AppRun.pass(50);
            AppRun.pump(30);
        }
    }

    @Test
    public void scannedRoleCardAndWorldCodeShowTheirInfo() throws Exception {
        Store store = Ui.store();
        Role other = store.createRole(store.createUser("o" + System.nanoTime(), "pw"), 3023, "老周", 1, null);
        other.signature = "山中人";
        SignUp me = SignUp.newUser();

        // the other member's phone shows the card 我的 → 二维码 opens (QcImageActivity)
        Intent card = new Intent(me.index, QcImageActivity.class).putExtra("user_name", other.nickname)
                .putExtra("extra_interest_name", "会员").putExtra("extra_interest_id", 3023L)
                .putExtra("role_id", other.id);
        String text = decode(Robolectric.buildActivity(QcImageActivity.class, card).setup().get().findViewById(R.id.scan_image));

        ScanRoleInfoActivity role = scan(me.index, text, ScanRoleInfoActivity.class);
        assertEquals("老周", ((TextView) role.findViewById(R.id.name)).getText().toString());
        assertEquals("山中人", ((TextView) role.findViewById(R.id.sign_result)).getText().toString());
        assertEquals("来自 “会员” 的人物", ((TextView) role.findViewById(R.id.world)).getText().toString());
        assertEquals("加好友", ((TextView) role.findViewById(R.id.action)).getText().toString());

        // a world's code: the card's form with type 1 and the world's id (户外, not joined yet)
        QcCode code = new QcCode();
        code.setType(1);
        code.setSchemeName("com.zenvolio.app-3023");
        QcCode.Info world = new QcCode.Info();
        world.setIid(3100);
        code.setData(world);
        ScanInterestInfoActivity interest = scan(me.index, "http://m.download.example/down.html?channel=company&iid=3023&info="
                + GsonUtil.toJson(code), ScanInterestInfoActivity.class);
        assertEquals("户外", ((TextView) interest.findViewById(R.id.name)).getText().toString());
        assertEquals("加入", ((TextView) interest.findViewById(R.id.action)).getText().toString());
    }

    @Test
    public void scannedVipCodeShowsTheMember() throws Exception {
        SignUp me = SignUp.newUser();
        BaseStore.of(Ui.store()).extendVip(Ui.store().user(AppApplication.getUserId()), 1);
        // the member's code as 我的 → 会员 → 会员码 shows it
        ImageView qr = (ImageView) Robolectric.buildActivity(MyVipCodeActivity.class, new Intent(me.index, MyVipCodeActivity.class))
                .setup().get().findViewById(R.id.qcIv);
        AppRun.until("the member code drawn", 10000, () -> qr.getTag() != null);

        ScanVipInfoActivity vip = scan(me.index, decode(qr), ScanVipInfoActivity.class);
        TextView name = (TextView) vip.findViewById(R.id.nameTv);
        frames(() -> me.nickname.contentEquals(name.getText()), "the member's info shown");
        assertEquals(me.nickname, name.getText().toString());
        assertEquals("距离会员到期还有:31", ((TextView) vip.findViewById(R.id.vipTimeTv)).getText().toString());
        assertEquals("会员", ((TextView) vip.findViewById(R.id.vipLevel)).getText().toString());
    }
}
