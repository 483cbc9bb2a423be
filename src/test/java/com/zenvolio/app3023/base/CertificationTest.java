/*
 * Drives the account certification screen against the test server. A new user fills the form and
 * asks for an SMS code. Submitting is refused without ID photos and again with a wrong code, then
 * succeeds, and reopening the screen shows a read-only application under review. pickPhoto()
 * answers the screen's picker request with a freshly written PNG. The second case seeds a rejected
 * application in BaseStore and checks that replacing only the front photo keeps the old back image
 * second.
 */
package com.zenvolio.app3023.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CertificationAccountActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = LegacyToastShadow.class)
public class CertificationTest extends BaseCase {

    /** Taps an ID-photo slot; the picker hands back one image file. */
    private static void pickPhoto(Activity cert, int slot) throws Exception {
        // The slot's click starts an activity for a result. Its intent is taken from the shadow so
        // that the same request can be answered.
        cert.findViewById(slot).performClick();
        Intent picker = shadowOf(cert).getNextStartedActivityForResult().intent;
        // nanoTime in the name keeps the photos of one case in separate files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id" + System.nanoTime() + ".png");
        // A 120 by 80 ARGB_8888 bitmap of one colour, written as a PNG at quality 100, gives the
        // screen a real image file to load.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff88aa66);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The path goes back as a one-element String array under extra_multiple_images_path.
        shadowOf(cert).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_multiple_images_path", new String[]{file.getPath()}));
    }

    /**
     * Builds the screen with the user's IndexActivity as the intent's context and runs setup(),
     * which creates, starts and resumes it. The 1000 ms pump lets it load the account's data
     * before the caller reads its views.
     */
    private static CertificationAccountActivity open(SignUp user) throws Exception {
        // the profile's 禅客认证 row
        CertificationAccountActivity cert = Robolectric.buildActivity(CertificationAccountActivity.class,
                new Intent(user.index, CertificationAccountActivity.class)).setup().get();
        AppRun.pump(1000);
        return cert;
    }

    @Test
    public void applyWithSmsCodeAndIdPhotos() throws Exception {
        SignUp user = SignUp.newUser();
        CertificationAccountActivity cert = open(user);
        // Builds 137 plus the last eight digits of nanoTime, zero-padded. For example, a remainder
        // of 4521 gives 13700004521, so each run asks for codes on a different number.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        ((EditText) cert.findViewById(R.id.nameEt)).setText("王五");
        ((EditText) cert.findViewById(R.id.phoneEt)).setText(phone);
        ((EditText) cert.findViewById(R.id.codeEt)).setText("33010619900101123X");
        cert.findViewById(R.id.verify_btn).performClick();
        TextView resend = (TextView) cert.findViewById(R.id.verify_btn);
        // The code is issued by the server and the button text changes later, so both are polled.
        // 重发（60″） is the countdown's first value.
        AppRun.until("the SMS code issued and its resend countdown shown", 10000, () -> Ui.store().codeFor(phone) != null
                && "重发（60″）".equals(resend.getText().toString()));
        String code = Ui.store().codeFor(phone);
        assertNotNull(code);
        assertEquals("重发（60″）", ((TextView) cert.findViewById(R.id.verify_btn)).getText().toString());

        ((EditText) cert.findViewById(R.id.verifyEdt)).setText(code);
        cert.findViewById(R.id.submitBtn).performClick();
        // Submitting before any photo is picked is refused with the photo toast, even though the
        // code is correct.
        assertEquals("请上传身份证图片", Ui.toast());
        pickPhoto(cert, R.id.oneIv);
        pickPhoto(cert, R.id.twoIv);
        ((EditText) cert.findViewById(R.id.verifyEdt)).setText(code.equals("0000") ? "1111" : "0000");
        cert.findViewById(R.id.submitBtn).performClick();
        Ui.waitToast("验证码错误", 10000);
        assertFalse(cert.isFinishing());

        ((EditText) cert.findViewById(R.id.verifyEdt)).setText(code);
        cert.findViewById(R.id.submitBtn).performClick();
        Ui.waitToast("认证成功，请等待审核", 10000);
        assertTrue(cert.isFinishing());
        // The store keeps certification per role id of app 3023. Status 1 is what a freshly
        // submitted application must read.
        long rid = AppApplication.getCurrentRole(3023).getId();
        assertEquals(1, BaseStore.of(Ui.store()).account(AppApplication.getUserId()).certification.get(rid).get("status").getAsInt());

        // opened again: the application under review, read-only, the phone masked
        cert = open(user);
        assertEquals("审核中", ((TextView) cert.findViewById(R.id.submitBtn)).getText().toString());
        assertFalse(cert.findViewById(R.id.submitBtn).isEnabled());
        // The masked phone keeps the first three digits and everything from index 7 on; for
        // example, 13700004521 shows as 137****4521.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) cert.findViewById(R.id.phoneEt)).getText().toString());
    }

    @Test
    public void rejectedApplicationWithANewFrontPhotoKeepsTheBackSecond() throws Exception {
        SignUp user = SignUp.newUser();
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        String back = "http://oss.zenvolio.test/id-back.png";
        JsonObject rejected = new JsonObject();
        rejected.addProperty("realName", "王五");
        rejected.addProperty("mobile", phone);
        rejected.addProperty("idCode", "33010619900101123X");
        // images is a JSON array held inside a string, with the front URL first and the back URL
        // second.
        rejected.addProperty("images", "[\"http://oss.zenvolio.test/id-front.png\",\"" + back + "\"]");
        rejected.addProperty("status", 3);
        rejected.addProperty("remark", "正面照片不清晰");
        long rid = AppApplication.getCurrentRole(3023).getId();
        BaseStore.Account account = BaseStore.of(Ui.store()).account(AppApplication.getUserId());
        // The rejected application is stored under the current role id before the screen opens, so
        // the screen loads it.
        account.certification.put(rid, rejected);

        CertificationAccountActivity cert = open(user);
        // Only the front slot is picked again and no field is typed, so name, phone and ID code
        // all come from the seeded application.
        pickPhoto(cert, R.id.oneIv);
        cert.findViewById(R.id.verify_btn).performClick();
        AppRun.until("the SMS code issued", 10000, () -> Ui.store().codeFor(phone) != null);
        ((EditText) cert.findViewById(R.id.verifyEdt)).setText(Ui.store().codeFor(phone));
        cert.findViewById(R.id.submitBtn).performClick();
        Ui.waitToast("认证成功，请等待审核", 10000);
        // The saved images string is parsed back into an array, and index 1 must still be the old
        // back URL.
        JsonArray images = new JsonParser().parse(account.certification.get(rid).get("images").getAsString()).getAsJsonArray();
        assertEquals(back, images.get(1).getAsString());
    }
}
