package com.zenvolio.app3023.shopping;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.shopping.activity.signin.GuideViewActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperLoginActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperRegisterActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A shopkeeper, registered and signed in through the seller's entry of the shop build (GuideViewActivity). */
final class Seller {

    final String phone;
    final String password;
    final String nickname;
    IndexActivity index;

    private Seller(String phone, String password, String nickname) {
        this.phone = phone;
        this.password = password;
        this.nickname = nickname;
    }

    /** A new shopkeeper with this seller code: 开店 on the login screen, the SMS code, the role. */
    static Seller register(String sellerCode) throws Exception {
        if (AppApplication.getAccessToken() == null) {
            AppRun.signInAsGuest();
        }
        long n = System.nanoTime();
        Seller s = new Seller("15" + String.format("%09d", n % 1000000000L), "pw" + Long.toString(n % 100000L, 36) + "x",
                "店主" + Long.toString(n % 100000L, 36));
        ShopKeeperLoginActivity login = loginScreen();
        type(login, R.id.usernameEdt, s.phone);
        type(login, R.id.passwordEdt, s.password);
        login.findViewById(R.id.rightTextView).performClick();
        ShopKeeperRegisterActivity register = Mall.started(login, ShopKeeperRegisterActivity.class);
        type(register, R.id.passwordEdt, s.password);
        type(register, R.id.invite_code, sellerCode);
        register.findViewById(R.id.verify_btn).performClick();
        Mall.waitToast("验证码获取成功");
        // the SMS gateway: the code the server issued for the number
        type(register, R.id.verifyEdt, Mall.server().codeFor(s.phone));
        register.findViewById(R.id.registerBtn).performClick();
        CreateRoleActivity create = Mall.started(register, CreateRoleActivity.class);
        type(create, R.id.nicknameEdt, s.nickname);
        SignUp.pickAvatar(create);
        create.findViewById(R.id.okBtn).performClick();
        s.index = SignUp.home(20000);
        return s;
    }

    /** Signs in again from a new start (the seller's login screen). */
    Seller signIn() throws Exception {
        AppRun.dropSessionCache();
        AppApplication.setAccessToken(null);
        ShopKeeperLoginActivity login = loginScreen();
        type(login, R.id.usernameEdt, phone);
        type(login, R.id.passwordEdt, password);
        login.findViewById(R.id.loginBtn).performClick();
        index = SignUp.home(20000);
        return this;
    }

    /** The guide as AppApplication.initContext opens it in the shop build, then its seller button. */
    static ShopKeeperLoginActivity loginScreen() throws Exception {
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideViewActivity.class).putExtra("from", 3)).setup().get();
        guide.findViewById(R.id.seller_btn).performClick();
        return Mall.started(guide, ShopKeeperLoginActivity.class);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
