package com.zenvolio.app3023.shopping;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperLoginActivity;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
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
public class SellerSignInTest extends AppTest {

    @Test
    public void registerThenSignIn() throws Exception {
        AppRun.signInAsGuest();
        ShopKeeperLoginActivity login = Seller.loginScreen();
        Seller.type(login, R.id.usernameEdt, "15900000000");
        Seller.type(login, R.id.passwordEdt, "nopass1");
        login.findViewById(R.id.loginBtn).performClick();
        Mall.waitToast("帐号不存在");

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
