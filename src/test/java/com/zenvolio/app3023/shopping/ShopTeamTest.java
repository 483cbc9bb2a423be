/*
 * Checks what a registered shopkeeper reaches from the shop profile of the 商城 world. It opens the
 * store page and checks that its URL carries the role and the interest. It then reads the
 * invitation code, checks it against the store and copies it by long press. Last, it adds a
 * two-level chain of members at the server and walks the team screens down that chain.
 */
package com.zenvolio.app3023.shopping;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.MyStoreActivity;
import com.zenvolio.app.module.shopping.activity.MyTeamLevel1Activity;
import com.zenvolio.app.module.shopping.activity.MyTeamLevel2Activity;
import com.zenvolio.app.module.shopping.activity.ShoppingInvitationFriendActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.stub.server.store.Role;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shopkeeper in the 商城 world, from its 我的 tab: 我的小店 (the store's page of its role),
 * 邀请好友 (its invitation code, copied), and 我的团队: the shopkeepers who signed up with that
 * code, and, tapped, the ones who signed up with theirs.
 */
public class ShopTeamTest extends MallTest {

    @Test
    public void storeInvitationAndTeamFromTheShopProfile() throws Exception {
        Seller seller = Seller.register("ZVFIRST");
        IndexActivity world = ShopWorld.enter(seller.index);
        // The user's role id in this world; the store URL and the server's invitation code are
        // both keyed by it.
        long rid = AppApplication.getUserRole(ShopWorld.IID).getId();
        View profile = ShopWorld.profile(world).getView();
        // For a shopkeeper the same row reads 我的小店 instead of 我要开店.
        assertEquals("我的小店", ShopWorld.text(profile, R.id.tvStartStore).toString());

        profile.findViewById(R.id.tvStartStore).performClick();
        MyStoreActivity store = AppRun.waitFor(MyStoreActivity.class, 5000);
        String url = shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL is passed as the failure message so that a mismatch shows it; the parameters
        // must come in exactly this order.
        assertTrue(url, url.contains("pid=myshop&rid=" + rid + "&iid=" + ShopWorld.IID));

        profile.findViewById(R.id.tvQrCode).performClick();
        ShoppingInvitationFriendActivity invite = AppRun.waitFor(ShoppingInvitationFriendActivity.class, 5000);
        // The code is read only once text with ZV has appeared, so the assertion does not read the
        // view before the code is loaded.
        Mall.waitText(invite, "ZV");
        String code = ShopWorld.text(invite.getWindow().getDecorView(), R.id.tv_invitation_code).toString();
        assertEquals(Mall.store().inviteCode(Mall.server().role(rid)), code);
        invite.findViewById(R.id.rl_content).performLongClick();
        // Gives the long-press menu 200 ms to come up before its 复制 entry is tapped.
        AppRun.pump(200);
        Mall.tapDialog("复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read from the clipboard's first item and must equal the code that was
        // shown.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // two friends open stores: one with this code, the next with that friend's code
        Role first = ShopWorld.member(code, "团员甲");
        // 团员乙 signs up with 团员甲's code, so it belongs to the second level and not to this
        // shopkeeper's own list.
        ShopWorld.member(Mall.store().inviteCode(first), "团员乙");
        profile.findViewById(R.id.tvMyTeam).performClick();
        MyTeamLevel1Activity team = AppRun.waitFor(MyTeamLevel1Activity.class, 5000);
        ListView members = (ListView) team.findViewById(R.id.list_view);
        // Tapping a member opens that member's own team, which must list 团员乙.
        Mall.tapRow(team, members, "团员甲");
        MyTeamLevel2Activity level2 = AppRun.waitFor(MyTeamLevel2Activity.class, 5000);
        Mall.row(level2, (ListView) level2.findViewById(R.id.list_view), "团员乙");
    }
}
