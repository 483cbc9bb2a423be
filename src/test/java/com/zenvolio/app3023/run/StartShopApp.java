package com.zenvolio.app3023.run;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.shopping.activity.MyShoppingAccountActivity;
import com.zenvolio.app.module.shopping.activity.MyStoreActivity;
import com.zenvolio.app.module.shopping.activity.MyTeamLevel1Activity;
import com.zenvolio.app.module.shopping.activity.ShoppingInvitationFriendActivity;
import com.zenvolio.app.module.shopping.activity.signin.BuyerLoginActivity;
import com.zenvolio.app.module.shopping.activity.signin.BuyerRegisterActivity;
import com.zenvolio.app.module.shopping.activity.signin.GuideViewActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperLoginActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperRegisterActivity;
import com.zenvolio.app.module.shopping.fragment.ShoppingProfileFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;
import com.zenvolio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static com.zenvolio.app3023.run.StartApp.show;

/**
 * The README's start command of the shop edition (company_type 15, built with -Dedition=shop;
 * not part of the test run): as StartApp up to the guest's home screen, then the guest's 发现 tab,
 * whose 商城 page sends a guest to the edition's guide (GuideViewActivity); its seller button, a
 * shopkeeper registered with an SMS code and a seller code, the role, the shop-keeper's profile
 * (ShoppingProfileFragment) with 我的小店, 店铺二维码, 我的团队 and 我的账户; then signed out (the
 * guide again) and in through the buyer's button as an ordinary user, registered there. Each
 * screen printed and saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartShopApp {

    @Test
    public void run() throws Exception {
        String edition = RuntimeEnvironment.getApplication().getString(R.string.company_type);
        if (!"15".equals(edition)) {
            throw new AssertionError("this build is edition \"" + edition + "\": build and run with -Dedition=shop");
        }
        IndexActivity index = StartApp.guestHome();

        // the guest's discover tab, its 商城 page: the guide of the shop edition
        AppRun.settle(5000);
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        AppRun.pump(500);
        ViewGroup titles = (ViewGroup) ((PagerSlidingTabStrip) index.findViewById(R.id.tabs)).getChildAt(0);
        titles.getChildAt(titles.getChildCount() - 3).performClick();
        GuideViewActivity guide = AppRun.waitFor(GuideViewActivity.class, 5000);
        AppRun.pump(1000);
        show("4-guide", guide);

        // the seller: 开店 on the shopkeeper's login, an SMS code and a seller code, the role
        guide.findViewById(R.id.seller_btn).performClick();
        ShopKeeperLoginActivity sellerLogin = AppRun.waitFor(ShopKeeperLoginActivity.class, 5000);
        long n = System.nanoTime();
        String seller = "15" + String.format("%09d", n % 1000000000L);
        type(sellerLogin, R.id.usernameEdt, seller);
        type(sellerLogin, R.id.passwordEdt, "pw" + (n % 1000000L));
        show("5-seller-login", sellerLogin);
        sellerLogin.findViewById(R.id.rightTextView).performClick();
        ShopKeeperRegisterActivity register = AppRun.waitFor(ShopKeeperRegisterActivity.class, 5000);
        type(register, R.id.passwordEdt, "pw" + (n % 1000000L));
        type(register, R.id.invite_code, "ZVSHOP1");
        register.findViewById(R.id.verify_btn).performClick();
        type(register, R.id.verifyEdt, smsCode(seller));
        show("6-seller-register", register);
        register.findViewById(R.id.registerBtn).performClick();
        index = role(register, "店主" + (n % 10000L), "7-seller-role");
        UserRole role = AppApplication.getCurrentUserRole(index.getInterestId2());
        System.out.println("==== signed up: seller " + seller + " uid " + AppApplication.getUserId() + ", role " + role.getId()
                + " \"" + role.getNickname() + "\" in interest " + role.getInterestId() + ", flag " + role.getFlag());
        show("8-seller-home", index);

        // the shop-keeper's profile (我的) and its store rows
        ShoppingProfileFragment profile = profile(index, "我的小店");
        show("9-seller-profile", index);
        profile.getView().findViewById(R.id.tvStartStore).performClick();
        show("10-my-store", AppRun.waitFor(MyStoreActivity.class, 5000));
        profile.getView().findViewById(R.id.tvQrCode).performClick();
        show("11-store-qr-code", shown(AppRun.waitFor(ShoppingInvitationFriendActivity.class, 5000), "ZV"));
        profile.getView().findViewById(R.id.tvMyTeam).performClick();
        show("12-my-team", shown(AppRun.waitFor(MyTeamLevel1Activity.class, 5000), "我的一级成员"));
        profile.getView().findViewById(R.id.tvMyAccount).performClick();
        show("13-my-account", shown(AppRun.waitFor(MyShoppingAccountActivity.class, 5000), "绑定收款账号"));

        // sign out (设置, 退出登录): the guide again; its buyer button, a buyer registered with an SMS code
        profile.getView().findViewById(R.id.tvSystemSetting).performClick();
        SettingActivity settings = AppRun.waitFor(SettingActivity.class, 5000);
        settings.findViewById(R.id.exit).performClick();
        SignUp.tapDialog("退出");
        guide = AppRun.waitFor(GuideViewActivity.class, 5000);
        AppRun.pump(1000);
        show("14-guide-signed-out", guide);
        guide.findViewById(R.id.buyer_btn).performClick();
        BuyerLoginActivity buyerLogin = AppRun.waitFor(BuyerLoginActivity.class, 5000);
        String buyer = "17" + String.format("%09d", n % 1000000000L);
        type(buyerLogin, R.id.usernameEdt, buyer);
        type(buyerLogin, R.id.passwordEdt, "buyer" + (n % 1000L));
        show("15-buyer-login", buyerLogin);
        buyerLogin.findViewById(R.id.rightTextView).performClick();
        BuyerRegisterActivity buyerRegister = AppRun.waitFor(BuyerRegisterActivity.class, 5000);
        type(buyerRegister, R.id.passwordEdt, "buyer" + (n % 1000L));
        buyerRegister.findViewById(R.id.verify_btn).performClick();
        type(buyerRegister, R.id.verifyEdt, smsCode(buyer));
        show("16-buyer-register", buyerRegister);
        buyerRegister.findViewById(R.id.registerBtn).performClick();
        index = role(buyerRegister, "买家" + (n % 10000L), "17-buyer-role");
        role = AppApplication.getCurrentUserRole(index.getInterestId2());
        System.out.println("==== signed up: buyer " + buyer + " uid " + AppApplication.getUserId() + ", role " + role.getId()
                + " \"" + role.getNickname() + "\" in interest " + role.getInterestId() + ", flag " + role.getFlag());
        profile(index, "我要开店");
        show("18-buyer-profile", index);
    }

    /** The code the server sent to the number, as its SMS gateway (its log) shows it. */
    private static String smsCode(String phone) throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        StubServer server = (StubServer) f.get(null);
        if (server == null) {
            throw new AssertionError("the server runs in another process: its log shows the SMS code");
        }
        AppRun.until("an SMS code for " + phone, 10000, () -> server.store().codeFor(phone) != null);
        return server.store().codeFor(phone);
    }

    /** CreateRoleActivity after a sign-up: a nickname and an avatar, then the new role's home screen. */
    private static IndexActivity role(Activity from, String nickname, String screen) throws Exception {
        CreateRoleActivity create = AppRun.waitFor(CreateRoleActivity.class, 10000);
        type(create, R.id.nicknameEdt, nickname);
        SignUp.pickAvatar(create);
        show(screen, create);
        create.findViewById(R.id.okBtn).performClick();
        IndexActivity index = SignUp.home(20000);
        AppRun.pump(2000);
        return index;
    }

    /** The home screen's 我的 tab (its last), once the shop profile shows the store row's text. */
    private static ShoppingProfileFragment profile(IndexActivity index, String storeRow) throws Exception {
        ViewGroup tabs = (ViewGroup) index.findViewById(R.id.rgTab);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ShoppingProfileFragment[] shown = new ShoppingProfileFragment[1];
        AppRun.until("the shop profile showing " + storeRow, 10000, () -> {
            for (Fragment f : index.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShoppingProfileFragment && f.isVisible()
                        && storeRow.contentEquals(((TextView) f.getView().findViewById(R.id.tvStartStore)).getText())) {
                    shown[0] = (ShoppingProfileFragment) f;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static <T extends Activity> T shown(T activity, String text) throws Exception {
        AppRun.until(text + " on " + activity.getClass().getSimpleName(), 10000,
                () -> AppRun.dump(activity.getWindow().getDecorView()).contains(text));
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
