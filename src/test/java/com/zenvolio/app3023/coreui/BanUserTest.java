/*
 * One test stores a favourite card whose click action is aid 55, aimed at another member's role.
 * It opens the favourites, taps the card and picks 禁言 in its dialog. The store's ban value from
 * the current role to the target must then read 3, and a second attempt must fail with the value
 * unchanged. tapRow clicks the laid-out row whose view dump contains a given text.
 */
package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.stub.server.store.CoreUiStore;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

/**
 * A card whose action is 处理用户 (aid 55, the role in p), kept among the favourites: tapped, its
 * dialog's 禁言 reaches the server (/v1/users/ban); the same again is refused.
 */
public class BanUserTest extends AppTest {

    @Test
    public void cardActionMutesTheRoleOnce() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        Store server = CoreRun.store();
        // The target is the member user's role under 3023, and me is the signed-in guest's role
        // under the same number.
        long target = server.roleOf(server.userByLoginName(CoreRun.member()).id, 3023).id;
        long me = AppApplication.getCurrentUserRole(3023).getId();
        // Unique per run so waitText finds this card. For example, a nanoTime ending in 2345678
        // gives 处理发言345678.
        String title = "处理发言" + System.nanoTime() % 1000000;
        JsonObject click = new JsonObject();
        click.addProperty("aid", 55);
        // p is itself a JSON string, and click and card are serialised into string fields in turn,
        // so the content nests JSON three levels deep inside strings.
        click.addProperty("p", "{\"rid\":" + target + "}");
        JsonObject card = new JsonObject();
        card.addProperty("cardType", 0);
        card.addProperty("cardTitle", title);
        card.addProperty("cardClick", click.toString());
        JsonObject content = new JsonObject();
        content.addProperty("cardString", card.toString());
        // Stored as a type 12 favourite with the guest as both creator and base role. The content
        // is URL-encoded because the body is form-encoded.
        ShopRun.call("POST", "api", "/v1/collect/add", "type=12&uniqKey=&collectCreatorId=" + me + "&baseRoleId=" + me
                + "&collectContent=" + URLEncoder.encode(content.toString(), "UTF-8"),
                "application/x-www-form-urlencoded", AppApplication.getAccessToken());

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup().get();
        ShopRun.waitText(favourites, title);
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.collect_list)).getRefreshableView();
        tapRow(list, title);
        ShopRun.tap(ShopRun.textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁言"));
        ShopRun.waitToast("举报成功");
        assertEquals(3, CoreUiStore.of(server).banOf(me, target));

        // Clears the recorded toasts so the wait below sees only toasts from the second attempt.
        ShadowToast.reset();
        tapRow(list, title);
        ShopRun.tap(ShopRun.textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁言"));
        ShopRun.waitToast("操作失败");
        // Still 3: the refused repeat leaves the stored value as it was.
        assertEquals(3, CoreUiStore.of(server).banOf(me, target));
    }

    private static void tapRow(ListView list, String text) throws InterruptedException {
        // Only the children laid out now are searched. A match's adapter position is the first
        // visible position plus its child index, and 300 ms are pumped so the dialog is up before
        // the caller reads it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.dump(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                ShopRun.pump(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
