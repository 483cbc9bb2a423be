/*
 * Resets a shop-keeper's password through the forgot-password screen opened from
 * ShopKeeperLoginActivity. The typed user name carries over, and the sent SMS code is read back
 * from the test server's store under that name. A wrong code is refused with the screen kept open.
 * The right code finishes the screen and stores the new password for the login name.
 */
package com.zenvolio.app3023.base;

import android.content.Intent;
import android.widget.EditText;

import com.zenvolio.app.module.base.account.activity.BusinessForgetPwdActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperLoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordTest extends BaseCase {

    @Test
    public void shopKeeperResetsPasswordWithSmsCode() throws Exception {
        SignUp member = SignUp.newUser();
        // the shop-keeper login as the guide screen opens it (GuideViewActivity, seller button)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopKeeperLoginActivity.class).putExtra("from", 2);
        ShopKeeperLoginActivity login = Robolectric.buildActivity(ShopKeeperLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(member.name);
        login.findViewById(R.id.forgetPasswordTv).performClick();
        BusinessForgetPwdActivity forget = AppRun.waitFor(BusinessForgetPwdActivity.class, 3000);
        // The name typed on the login screen must arrive prefilled in the reset screen.
        assertEquals(member.name, ((EditText) forget.findViewById(R.id.usernameEdt)).getText().toString());

        forget.findViewById(R.id.verify_btn).performClick();
        Ui.waitToast("验证码发送成功", 5000);
        // The send button is disabled after a send, and the store holds the code under
        // member.name.
        assertFalse(forget.findViewById(R.id.verify_btn).isEnabled());
        String code = Ui.store().codeFor(member.name);
        assertNotNull(code);

        ((EditText) forget.findViewById(R.id.passwordEdt)).setText("newpass99");
        // This is any code but the issued one: 1111 when the code is 0000, otherwise 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        ((EditText) forget.findViewById(R.id.verifyEdt)).setText(wrong);
        // With name, new password and a code filled in, the submit button is enabled.
        assertTrue(forget.findViewById(R.id.sendVerifyCodeBtn).isEnabled());
        forget.findViewById(R.id.sendVerifyCodeBtn).performClick();
        Ui.waitToast("验证码错误", 5000);
        assertFalse(forget.isFinishing());

        ((EditText) forget.findViewById(R.id.verifyEdt)).setText(code);
        forget.findViewById(R.id.sendVerifyCodeBtn).performClick();
        Ui.waitToast("新密码设置成功", 5000);
        assertTrue(forget.isFinishing());
        // The store must now hold newpass99 as the password for that login name.
        assertEquals("newpass99", Ui.store().userByLoginName(member.name).password);
    }
}
