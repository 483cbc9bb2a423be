/*
 * Builds a text favourite and a card favourite on the server through the collect route, then opens
 * the favourites list. Clicking the text row must open its detail. Clicking the card opens the H5
 * screen on the card's page, and a share message sent through the page's JS bridge must end in the
 * "WeChat not installed" toast. A long press then deletes the text favourite, which must leave the
 * list. A second test sends a download message with an empty url through the bridge; it must start
 * no activity and leave the page open.
 */
package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.core.collect.activity.FavoriteDetailActivity;
import com.zenvolio.core.config.Url;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的 → 收藏: a text (its detail), a card whose action opens a web page of the server (H5 with the
 * JS bridge: the page's share button reaches WeChat, not installed here), and a long-press delete.
 */
public class FavouriteH5Test extends AppTest {

    @Test
    public void favouritesOpenTextAndCardPageThenDelete() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        String stamp = String.valueOf(System.nanoTime() % 1000000);
        // The page address is built from the app's base domain. The same string is put into the
        // card's click data and later compared with the WebView's last loaded URL.
        String page = "http://mall." + Url.BASE_DOMAIN + "/h5/help";
        // what the chat and card screens collect (CollectAddParam)
        collect(1, "{\"text\":\"记得带伞" + stamp + "\"}");
        JsonObject click = new JsonObject();
        click.addProperty("aid", 2);
        click.addProperty("p", page);
        // The card is nested three levels deep: the click JSON is stored as a string inside the
        // card, and the card as a string inside the content. Each inner level is therefore JSON
        // text, not an object.
        JsonObject card = new JsonObject();
        card.addProperty("cardType", 0);
        card.addProperty("cardTitle", "购物帮助" + stamp);
        card.addProperty("cardClick", click.toString());
        JsonObject content = new JsonObject();
        content.addProperty("cardString", card.toString());
        collect(12, content.toString());

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup().get();
        ShopRun.waitText(favourites, "记得带伞" + stamp);
        // The pull-to-refresh wrapper is not the list itself. Rows and click listeners live on the
        // inner ListView it returns.
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.collect_list)).getRefreshableView();
        click(list, "记得带伞" + stamp);
        FavoriteDetailActivity detail = AppRun.waitFor(FavoriteDetailActivity.class, 5000);
        ShopRun.waitText(detail, "记得带伞" + stamp);

        // The card's click data carries aid 2 with the page address, which is what makes this
        // click open the H5 screen.
        click(list, "购物帮助" + stamp);   // ActionDispatcher → aid 2
        H5Activity h5 = AppRun.waitFor(H5Activity.class, 5000);
        WebView web = (WebView) h5.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // the page as the server serves it, and what its share button sends through the bridge
        String html = ShopRun.raw(page);
        assertTrue(html.contains("<title>购物帮助</title>"));
        // `(?s)` lets `.*` run across line breaks, so the whole page collapses to the `data-msg`
        // value of the shareUrl element. If nothing matches, `replaceAll` returns the page
        // unchanged.
        String share = html.replaceAll("(?s).*data-handler=\"shareUrl\" data-msg='([^']*)'.*", "$1");
        // The WebView does not finish loading on its own in this test, so the client's
        // page-finished step is run by hand before any bridge message is sent.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // The bridge is registered under the name "__zenvolioBridge". Its `send` is reached by
        // reflection because the object is only typed as Object here.
        Object bridge = shadowOf(web).getJavascriptInterface("__zenvolioBridge");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // The message has the same shape a page would post: a handler name, a callback id, and
        // `data` as a JSON string, which is why the share text is quoted rather than embedded raw.
        send.invoke(bridge, "{\"handlerName\":\"shareUrl\",\"callbackId\":\"cb_1\",\"data\":" + quote(share) + "}");
        ShopRun.waitToast("未安装微信");

        // long press → 删除: gone here and on the server
        int at = rowIndex(list, "记得带伞" + stamp);
        // Child views are indexed from the first visible row, so the child is found at the adapter
        // position minus `getFirstVisiblePosition()`. The position itself is what the listener
        // receives.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
        ShopRun.tap(ShopRun.textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // Deleting answers asynchronously, so the row is polled for up to 10 seconds before the
        // final check.
        AppRun.until("the deleted favourite gone from the list", 10000, () -> ShopRun.row(list, "记得带伞" + stamp) == null);
        assertNull(ShopRun.row(list, "记得带伞" + stamp));
    }

    @Test
    public void pageDownloadWithAnEmptyAddressStartsNothing() throws Exception {
        AppRun.signInAsGuest();
        String page = "http://mall." + Url.BASE_DOMAIN + "/h5/help";
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", page)).setup().get();
        WebView web = (WebView) h5.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // as on a device, an Intent no app takes is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Object bridge = shadowOf(web).getJavascriptInterface("__zenvolioBridge");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // Here `quote` turns `{"url":""}` into `"{\"url\":\"\"}"`, so the empty url reaches the
        // handler as a string inside `data`.
        send.invoke(bridge, "{\"handlerName\":\"download\",\"callbackId\":\"cb_1\",\"data\":" + quote("{\"url\":\"\"}") + "}");
        ShopRun.pump(300);
        // No started activity may be recorded, and the H5 screen must not be finishing, after the
        // empty address.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!h5.isFinishing());
    }

    /**
     * Posts a favourite with the current role as both creator and base role, an empty uniqKey, and
     * the URL-encoded content. It is signed with the current access token, so a sign-in must come
     * first.
     */
    private static void collect(int type, String content) throws Exception {
        long rid = AppApplication.getCurrentUserRole(3023).getId();
        ShopRun.call("POST", "api", "/v1/collect/add", "type=" + type + "&uniqKey=&collectCreatorId=" + rid
                + "&baseRoleId=" + rid + "&collectContent=" + URLEncoder.encode(content, "UTF-8"),
                "application/x-www-form-urlencoded", AppApplication.getAccessToken());
    }

    /**
     * `JSONObject.quote` wraps the text in double quotes and escapes the quotes and backslashes
     * inside it, giving a valid JSON string literal.
     */
    private static String quote(String s) {
        return org.json.JSONObject.quote(s);
    }

    /**
     * Only rows that currently have a child view are searched, so the row must be on screen. It
     * returns the adapter position (first visible plus child index), and throws if no visible row
     * contains the text.
     */
    private static int rowIndex(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.dump(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Clicks the row as the list would, then pumps briefly so the click's handler can run before
     * the caller waits for a screen.
     */
    private static void click(ListView list, String text) throws InterruptedException {
        int at = rowIndex(list, text);
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
        ShopRun.pump(100);
    }
}
