/*
 * A password reset driven through the login screen and checked against the server directly. It
 * registers a fresh phone account over HTTP, then opens the forgot-password screen from login.
 * Standard output is captured while the code is requested, so the verification code can be read
 * from the server's log line. The test enters that code and a new password on the second screen,
 * then signs in through the API with both passwords. The finally block makes sure output is
 * restored even if a step inside throws.
 */
package com.zenvolio.app3023.coreui;

import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.account.activity.ForgetPwdActivity;
import com.zenvolio.core.account.activity.ForgetPwdActivity2;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 登录 → 忘记密码 → the code sent by SMS (the server's log) → a new password that signs in. */
public class PasswordResetTest extends AppTest {

    @Test
    public void resetPasswordWithTheSmsCode() throws Exception {
        LoginActivity login = SignUp.loginFromGuest();
        // The number is "139" plus eight digits from the nanosecond clock, zero-padded by %08d;
        // for example, nanoTime 12345678901 gives 45678901 and the number 13945678901. A new
        // number on each run keeps the registration from meeting an account an earlier run made.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        // the account, registered on another device
        ShopRun.call("POST", "api", "/v1/registerV2/create_user", "loginName=" + phone + "&password=old12345",
                "application/x-www-form-urlencoded", "");
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(phone);
        ShopRun.tap(login.findViewById(R.id.forgetPasswordTv));
        ForgetPwdActivity ask = AppRun.waitFor(ForgetPwdActivity.class, 5000);
        // The name typed on the login screen is expected to carry over into the forgot-password
        // screen.
        assertEquals(phone, ((EditText) ask.findViewById(R.id.usernameEdt)).getText().toString());

        // The real stream is kept so it can be put back. The replacement autoflushes in UTF-8, so
        // anything printed while the tap is handled lands in the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            ShopRun.tap(ask.findViewById(R.id.okBtn));
            ForgetPwdActivity2 reset = AppRun.waitFor(ForgetPwdActivity2.class, 5000);
            String log = sms.toString("UTF-8");
            // (?s) lets .* cross line breaks, so the whole log collapses to the digits after
            // "verification code for <phone>: ". With no such line, replaceAll returns the log
            // text unchanged rather than throwing.
            String code = log.replaceAll("(?s).*verification code for " + phone + ": (\\d+).*", "$1");
            System.setOut(out);
            // Only the first child of the code grid receives the whole code.
            ViewGroup grid = (ViewGroup) reset.findViewById(R.id.gpv_passwordType);
            ((EditText) grid.getChildAt(0)).setText(code);
            ((EditText) reset.findViewById(R.id.passwordEdt)).setText("new67890");
            assertTrue(reset.findViewById(R.id.okBtn).isEnabled());
            ShopRun.tap(reset.findViewById(R.id.okBtn));
            ShopRun.waitToast("设置成功");
            assertTrue(reset.isFinishing());
        } finally {
            System.setOut(out);
        }
        // the new password signs in, the old one no more
        assertTrue(signIn(phone, "new67890").has("access_token"));
        // A refused login is read from its "success" field, which must be present and false.
        assertEquals(false, signIn(phone, "old12345").get("success").getAsBoolean());
    }

    /**
     * Posts the login form to the api service. The password field is spelled passWord here and
     * password in the registration call, and both are used as they stand.
     */
    private static com.google.gson.JsonObject signIn(String name, String password) throws Exception {
        return ShopRun.call("POST", "api", "/v1/registerV2/login", "loginName=" + name + "&passWord=" + password,
                "application/x-www-form-urlencoded", "");
    }
}
