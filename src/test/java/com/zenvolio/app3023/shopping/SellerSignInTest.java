package com.zenvolio.app3023.shopping;

import com.zenvolio.app.app.AppApplication;
import android.widget.ListView;

import com.zenvolio.app.module.shopping.activity.signin.ApplyInviteActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperLoginActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperRegisterActivity;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The seller's entry (GuideViewActivity, which the app opens instead of its login in the shop
 * build, company_type 15): an unknown account refused, a shopkeeper registered with an SMS code
 * and a seller code, then signed in again with the new account.
 */
public class SellerSignInTest extends MallTest {

    @Test
    public void registerThenSignIn() throws Exception {
        AppRun.signInAsGuest();
        ShopKeeperLoginActivity login = Seller.loginScreen();
        Seller.type(login, R.id.usernameEdt, "15900000000");
        Seller.type(login, R.id.passwordEdt, "nopass1");
        login.findViewById(R.id.loginBtn).performClick();
        Mall.waitToast("帐号不存在");

        // no seller code yet: 开店 -> 申请邀请码, the shop's questions answered
        login.findViewById(R.id.rightTextView).performClick();
        ShopKeeperRegisterActivity register = Mall.started(login, ShopKeeperRegisterActivity.class);
        register.findViewById(R.id.apply_invite_code).performClick();
        ApplyInviteActivity apply = AppRun.waitFor(ApplyInviteActivity.class, 5000);
        ListView questions = (ListView) apply.findViewById(R.id.listview);
        Mall.tapRow(apply, questions, "没有");
        Mall.tapRow(apply, questions, "1到3小时");
        Seller.type(apply, R.id.invite_name, "赵小二");
        Seller.type(apply, R.id.invite_phone, "15900000000");
        Mall.tapRow(apply, questions, "1到3小时");
        assertTrue(apply.findViewById(R.id.submit).isEnabled());
        apply.findViewById(R.id.submit).performClick();
        Mall.waitToast("申请已提交，请等待审核");
        assertEquals("赵小二", Mall.store().applications.get(Mall.store().applications.size() - 1).get("name").getAsString());

        Seller seller = Seller.register("ZV7PT1");
        User user = Mall.server().userByLoginName(seller.phone);
        assertEquals("ZV7PT1", user.sellerCode);
        // the new role has a store
        assertTrue(ShoppingCartUtils.hasPermissionForUser(seller.index.getInterestId2()));

        // a new start: the shopkeeper signs in with the account
        seller.signIn();
        assertEquals(user.id, (long) AppApplication.getUserId());
        assertTrue(ShoppingCartUtils.hasPermissionForUser(seller.index.getInterestId2()));
    }
}
