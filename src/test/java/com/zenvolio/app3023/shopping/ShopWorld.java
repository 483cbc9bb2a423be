package com.zenvolio.app3023.shopping;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.shopping.fragment.ShoppingProfileFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.stub.server.store.MallStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

/**
 * The 商城 world (interest 3200, operateType 15) as a user of the app's own world reaches it: an
 * event found by search, whose page's 加入 (joinInterest) makes the user's role there, then the
 * drawer's 商城 row and that world's 我的 tab.
 */
final class ShopWorld {

    static final long IID = 3200;

    private ShopWorld() {
    }

    /** From the user's home screen: the role made in the 商城 world, then that world's home screen. */
    static IndexActivity enter(IndexActivity home) throws Exception {
        ((ViewGroup) home.findViewById(R.id.rgTab)).getChildAt(2).performClick(); // 搜索
        AppRun.pump(800);
        home.findViewById(R.id.input_animation_tv).performClick();
        ((EditText) home.findViewById(R.id.input_et)).setText("夜徒步");
        home.findViewById(R.id.cancel).performClick();
        AppRun.pump(300);
        View results = home.findViewById(R.id.search_result);
        View row = null;
        for (long end = System.currentTimeMillis() + 10000; row == null; Mall.tick()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no search result 西湖夜徒步:\n" + AppRun.dump(results));
            }
            Mall.layout(home);
            row = find(results, "西湖夜徒步");
        }
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 5000);
        Mall.bridge((WebView) page.findViewById(R.id.webView), "joinInterest", "{\"iid\":" + IID + "}");
        for (long end = System.currentTimeMillis() + 10000; AppApplication.findRole(IID) == null; Mall.tick()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no role made in the 商城 world");
            }
        }
        page.finish();
        Mall.destroy(page);

        home.findViewById(R.id.leftIcon).performClick();
        AppRun.pass(3000);
        AppRun.pump(300);
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.drawer_id);
        View shop = find(rows, "商城");
        if (shop == null) {
            throw new AssertionError("no 商城 in the drawer:\n" + AppRun.dump(rows));
        }
        while (shop.getParent() != rows) {
            shop = (View) shop.getParent();
        }
        shop.performClick();
        AppRun.pass(2000);
        return AppRun.waitFor(IndexActivity.class, 5000);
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

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
