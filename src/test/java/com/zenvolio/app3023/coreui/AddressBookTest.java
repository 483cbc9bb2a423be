/*
 * Two tests on the shop's address screens. The first opens checkout from a product and adds two
 * addresses through the add helper. It then marks one as default, edits its detail, swipes the
 * other away and checks both the list and the server; buying again must show the default on the
 * new order screen. The second opens the new-address form on its own and expects a submit without
 * an area to be refused while the form stays open.
 */
package com.zenvolio.app3023.coreui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.AddressActivity;
import com.zenvolio.core.activity.shop.NewAddressActivity;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.SubmitOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Checkout → address book: add two, make one the default, edit it, swipe the other away. */
public class AddressBookTest extends AppTest {

    /**
     * JUnit makes a fresh instance per test, so each test gets its own stamp. For example, a
     * nanoTime ending in 4567890 gives 567890, which keeps names from matching rows left by
     * earlier runs.
     */
    private String stamp = String.valueOf(System.nanoTime() % 1000000);

    @Test
    public void addDefaultEditDeleteAndCheckoutTakesTheDefault() throws Exception {
        // Taps the second product in the shop header, which the next step expects to be 檀香线香.
        ShopRun.tap(((ViewGroup) ShopRun.shopHeader().findViewById(R.id.fbl_shop_goods)).getChildAt(1));
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "檀香线香");
        ShopRun.tap(detail.findViewById(R.id.tv_buy_now));
        SubmitOrderActivity submit = AppRun.waitFor(SubmitOrderActivity.class, 5000);
        // The receiver line's parent is the tappable area that opens the address book.
        ShopRun.tap((View) submit.findViewById(R.id.tv_order_receiver).getParent());
        AddressActivity book = AppRun.waitFor(AddressActivity.class, 5000);
        add(book, "甲" + stamp, "上海市", "上海市", "徐汇区", "漕溪北路 1号");
        add(book, "乙" + stamp, "广东省", "深圳市", "南山区", "科技园 2号");
        RecyclerView list = (RecyclerView) book.findViewById(R.id.rv_address_list);

        // Setting the default is confirmed by a toast and then by the row's own tv_default text.
        ShopRun.tap(ShopRun.waitRow(list, "甲" + stamp).findViewById(R.id.tv_default));
        ShopRun.waitToast("设置成功");
        assertEquals("默认", ((TextView) ShopRun.row(list, "甲" + stamp).findViewById(R.id.tv_default)).getText());

        ShopRun.tap(ShopRun.row(list, "甲" + stamp).findViewById(R.id.iv_edit));
        NewAddressActivity form = AppRun.waitFor(NewAddressActivity.class, 5000);
        assertEquals("漕溪北路 1号", ((EditText) form.findViewById(R.id.tv_details)).getText().toString());
        ((EditText) form.findViewById(R.id.tv_details)).setText("漕溪北路 88号");
        ShopRun.tap(form.findViewById(R.id.tv_submit));
        ShopRun.waitToast("修改成功");
        ShopRun.returnTo(book);
        // Back on the same book, whose list must now show the edited detail.
        ShopRun.waitRow(list, "漕溪北路 88号");

        ShopRun.swipeLeft(list, ShopRun.waitRow(list, "乙" + stamp));
        // Waits up to 10 s for the swiped row to drop out of the list.
        AppRun.until("the swiped-away address gone from the list", 10000, () -> ShopRun.row(list, "乙" + stamp) == null);
        assertNull(ShopRun.row(list, "乙" + stamp));
        // The server's own list must also lack the swiped name, not only the screen.
        for (JsonElement a : ShopRun.mall("GET", "/v1/address", null).getAsJsonArray("data")) {
            assertTrue(!a.getAsJsonObject().get("receiverName").getAsString().equals("乙" + stamp));
        }

        // with nothing picked, the order screen takes the server's default address
        ShopRun.tap(detail.findViewById(R.id.tv_buy_now));
        // detail is still alive, so buying again opens a second order screen with nothing picked.
        SubmitOrderActivity again = AppRun.waitFor(SubmitOrderActivity.class, 5000);
        // The default's province, city, district and edited detail, joined by spaces.
        ShopRun.waitText(again, "上海市 上海市 徐汇区 漕溪北路 88号");
    }

    @Test
    public void newAddressWithoutAnAreaIsRefused() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        // the Intent AddressActivity's 新增地址 builds
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class)).setup().get();
        // A form opened with no extras starts with an empty area.
        assertEquals("", ShopRun.text(form, R.id.tv_area));
        ((EditText) form.findViewById(R.id.tv_contact)).setText("丙" + stamp);
        ((EditText) form.findViewById(R.id.tv_phone)).setText("13900003333");
        ((EditText) form.findViewById(R.id.tv_details)).setText("人民路 3号");
        ShopRun.tap(form.findViewById(R.id.tv_submit));
        ShopRun.waitToast("地区不能为空！");
        // Refused: the form does not finish.
        assertTrue(!form.isFinishing());
    }

    /**
     * Adds one address through the add screen. Slots 0 to 2 of area hold province, city and
     * district, and slot 3 holds the street detail, as in add(book, name, "上海市", "上海市", "徐汇区",
     * "漕溪北路 1号"). The phone number is fixed, and the helper returns only once the book's list
     * shows the name.
     */
    private void add(AddressActivity book, String name, String... area) throws Exception {
        ShopRun.tap(book.findViewById(R.id.tv_add_addrs));
        NewAddressActivity form = AppRun.waitFor(NewAddressActivity.class, 5000);
        ((EditText) form.findViewById(R.id.tv_contact)).setText(name);
        ((EditText) form.findViewById(R.id.tv_phone)).setText("13900002222");
        ((EditText) form.findViewById(R.id.tv_details)).setText(area[3]);
        ShopRun.tap(form.findViewById(R.id.tv_area));
        // Gives the area dialog time to load its first level.
        ShopRun.pump(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            ListView lv = (ListView) dialog.findViewById(R.id.lv_area);
            View row = ShopRun.row(lv, area[i]);
            // The child index becomes an adapter position by adding the first visible position.
            // For example, child 2 with first visible 5 clicks item 7.
            lv.performItemClick(row, lv.indexOfChild(row) + lv.getFirstVisiblePosition(), 0);
            // Pumps between levels before the next level's row is looked up.
            ShopRun.pump(200);
        }
        ShopRun.tap(form.findViewById(R.id.tv_submit));
        ShopRun.waitToast("添加成功");
        ShopRun.returnTo(book);
        ShopRun.waitRow((RecyclerView) book.findViewById(R.id.rv_address_list), name);
    }
}
