package com.zenvolio.app3023.shopping;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.fragment.ShoppingProfileFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.outdoors.Trail;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.stub.server.store.MallStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

/**
 * The 商城 world (interest 3200, operateType 15) as a user of the app's own world reaches it: its
 * event 商城开业日 found by search, whose page's 加入 (joinInterest) makes the user's role there,
 * then the drawer's 商城 row and that world's 我的 tab.
 */
final class ShopWorld {

    static final long IID = 3200;

    private ShopWorld() {
    }

    /** From the user's home screen: the role made in the 商城 world, then that world's home screen. */
    static IndexActivity enter(IndexActivity home) throws Exception {
        Trail.join(home, "开业", "商城开业日", IID);
        return Trail.world(home, "商城");
    }

    /** The world's 我的 tab (its last): the shop profile, once the server's profile is shown. */
    static ShoppingProfileFragment profile(IndexActivity world) throws Exception {
        ViewGroup tabs = (ViewGroup) world.findViewById(R.id.rgTab);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppRun.pump(300);
        ShoppingProfileFragment profile = null;
        for (Fragment f : world.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingProfileFragment && f.isVisible()) {
                profile = (ShoppingProfileFragment) f;
            }
        }
        if (profile == null) {
            throw new AssertionError("我的 shows no ShoppingProfileFragment");
        }
        String nickname = AppApplication.getUserRole(IID).getNickname();
        for (long end = System.currentTimeMillis() + 10000; !nickname.contentEquals(text(profile.getView(), R.id.name)); Mall.tick()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("profile of " + nickname + " not shown:\n" + AppRun.dump(profile.getView()));
            }
        }
        return profile;
    }

    /** Another shopkeeper, signed up with code by its own app (at the server), with its role in the 商城 world. */
    static Role member(String code, String nickname) throws Exception {
        Store server = Mall.server();
        User user = server.createUser("15" + String.format("%09d", System.nanoTime() % 1000000000L), "pw" + nickname);
        user.sellerCode = code;
        return server.createRole(user, IID, nickname, 1, null);
    }

    /** The member's sale by its own app: one 檀香线香 through its own goods code, paid, shipped and received. */
    static void sale(Role member) throws Exception {
        String token = Mall.server().issueToken(Mall.server().user(member.uid));
        MallStore.Order order = Mall.order(member.id, GoodsIdCodec.encode(5005, member.id), true, token);
        Mall.store().ship(order, System.currentTimeMillis());
        Mall.page("/shop/indent/update", "rid=" + member.id + "&id=" + order.id + "&status=4", token);
    }

    static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
