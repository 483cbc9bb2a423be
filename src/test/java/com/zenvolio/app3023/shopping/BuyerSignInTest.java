/*
 * Tests the buyer entry of the shop guide. One test covers the guide's cancel, which signs the
 * guest back in. The other covers registering a buyer: sign-in screen, then registration, with the
 * WeChat button refused and an SMS code read from the server. A role is then created and the home
 * screen is awaited. The guide is always opened with from 3, which signs the guest out, as the
 * first test asserts.
 */
package com.zenvolio.app3023.shopping;

import android.content.Intent;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.shopping.activity.signin.BuyerLoginActivity;
import com.zenvolio.app.module.shopping.activity.signin.BuyerRegisterActivity;
import com.zenvolio.app.module.shopping.activity.signin.GuideViewActivity;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The buyer's entry of the shop build's guide: WeChat sign-in (not installed), a buyer registered with an SMS code; the guide's cancel. */
public class BuyerSignInTest extends MallTest {

    /** 取消 on the guide (it signed out) signs the guest in again from the stored guest reply. */
    @Test
    public void cancelRestoresGuest() throws Exception {
        AppRun.signInAsGuest();
        // The guest's token is kept so the test can check that cancel restores this same token.
        String guestToken = AppApplication.getAccessToken();
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideViewActivity.class).putExtra("from", 3)).setup().get();
        // Opening the guide with from 3 has already cleared the token.
        assertEquals(null, AppApplication.getAccessToken());
        guide.findViewById(R.id.canelTextView).performClick();
        AppRun.waitFor(IndexActivity.class, 5000);
        assertEquals(guestToken, AppApplication.getAccessToken());
        // The guest is back: same token and user id 1.
        assertEquals(1L, (long) AppApplication.getUserId());
    }

    @Test
    public void registerBuyer() throws Exception {
        AppRun.signInAsGuest();
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideViewActivity.class).putExtra("from", 3)).setup().get();
        guide.findViewById(R.id.buyer_btn).performClick();
        BuyerLoginActivity login = Mall.started(guide, BuyerLoginActivity.class);
        long n = System.nanoTime();
        // "17" plus nine zero-padded digits gives an 11-digit phone, e.g. n % 1000000000 = 12345
        // gives 17000012345.
        String phone = "17" + String.format("%09d", n % 1000000000L);
        Seller.type(login, R.id.usernameEdt, phone);
        Seller.type(login, R.id.passwordEdt, "buyer" + (n % 1000));
        // With an unregistered number, the top-right action leads on to the registration screen.
        login.findViewById(R.id.rightTextView).performClick();
        BuyerRegisterActivity register = Mall.started(login, BuyerRegisterActivity.class);

        register.findViewById(R.id.wxLogin).performClick();
        // WeChat is not installed here, so its button only shows the is_no_weixin toast.
        Mall.waitToast(register.getString(R.string.is_no_weixin));

        register.findViewById(R.id.verify_btn).performClick();
        Mall.waitToast("验证码获取成功");
        Seller.type(register, R.id.passwordEdt, "buyer" + (n % 1000));
        // The code sent for this phone is read back from the server and typed in, which enables
        // the register button.
        Seller.type(register, R.id.verifyEdt, Mall.server().codeFor(phone));
        org.junit.Assert.assertTrue(register.findViewById(R.id.registerBtn).isEnabled());
        register.findViewById(R.id.registerBtn).performClick();
        CreateRoleActivity create = AppRun.waitFor(CreateRoleActivity.class, 10000);
        // The nickname ends with n % 10000 written in base 36, e.g. 9999 gives 买家7pr.
        Seller.type(create, R.id.nicknameEdt, "买家" + Long.toString(n % 10000L, 36));
        SignUp.pickAvatar(create);
        create.findViewById(R.id.okBtn).performClick();
        // The wait is longer here because registration, role creation and the home screen's load
        // all come before it.
        IndexActivity index = SignUp.home(20000);
        User buyer = Mall.server().userByLoginName(phone);
        assertNotNull(buyer);
        // The signed-in user is the one the server created for this phone.
        assertEquals(buyer.id, (long) AppApplication.getUserId());
        // a buyer has no store
        assertFalse(ShoppingCartUtils.hasPermissionForUser(index.getInterestId2()));
    }
}
