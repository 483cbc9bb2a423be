/*
 * Two checkout tests start from the shop header's fourth product. The first adds a new address
 * from the order screen: an empty form is refused, and the area is picked level by level from the
 * server's tree. It then chooses that address, taps the ll_pay_ali option and submits, and the
 * server's latest order must carry this receiver and status 0. The second picks the same payment
 * option, opens and leaves the address screen, and checks that the amount is still a plain figure
 * in yuan.
 */
package com.zenvolio.app3023.coreui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.AddressActivity;
import com.zenvolio.core.activity.shop.NewAddressActivity;
import com.zenvolio.core.activity.shop.OrderListActivity;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.SubmitOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Buy now → the order's address: a new one (area picked from the server's tree) → Alipay, which
 * pays nothing here (no Alipay app): the order stays unpaid in the order list.
 */
public class CheckoutTest extends AppTest {

    @Test
    public void buyNowWithNewAddressAndCancelledAlipay() throws Exception {
        View header = ShopRun.shopHeader();
        ShopRun.tap(((ViewGroup) header.findViewById(R.id.fbl_shop_goods)).getChildAt(3));  // 茶经注释本
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "茶经注释本");
        ShopRun.tap(detail.findViewById(R.id.tv_buy_now));
        SubmitOrderActivity submit = AppRun.waitFor(SubmitOrderActivity.class, 5000);
        // The order screen shows the product's full title.
        ShopRun.waitText(submit, "茶经全文注释本");

        ShopRun.tap(((View) submit.findViewById(R.id.tv_order_receiver).getParent()));
        AddressActivity addresses = AppRun.waitFor(AddressActivity.class, 5000);
        ShopRun.tap(addresses.findViewById(R.id.tv_add_addrs));
        NewAddressActivity form = AppRun.waitFor(NewAddressActivity.class, 5000);
        ShopRun.tap(form.findViewById(R.id.tv_submit));
        // The empty form is refused first for its missing contact.
        ShopRun.waitToast("联系人不能为空！");
        // For example, a nanoTime ending in 1234567 gives 收货人34567.
        String name = "收货人" + System.nanoTime() % 100000;
        ((EditText) form.findViewById(R.id.tv_contact)).setText(name);
        ((EditText) form.findViewById(R.id.tv_phone)).setText("13800001234");
        ((EditText) form.findViewById(R.id.tv_details)).setText("文三路 90号");
        ShopRun.tap(form.findViewById(R.id.tv_area));
        ShopRun.pump(1500);
        Dialog areas = ShadowDialog.getLatestDialog();
        for (String area : new String[]{"浙江省", "杭州市", "西湖区"}) {
            ListView list = (ListView) areas.findViewById(R.id.lv_area);
            View row = ShopRun.row(list, area);
            // The child index plus the first visible position is the item's adapter position.
            list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
            ShopRun.pump(200);
        }
        // The form joins the three picks with commas; the order screen later joins them with
        // spaces.
        assertEquals("浙江省, 杭州市, 西湖区", ShopRun.text(form, R.id.tv_area));
        ShopRun.pump(300);
        ShopRun.tap(form.findViewById(R.id.tv_submit));
        ShopRun.waitToast("添加成功");
        // Once added, the form closes itself.
        assertTrue(form.isFinishing());

        ShopRun.returnTo(addresses);
        // Tapping the new row picks it and closes the address screen.
        ShopRun.tap(ShopRun.waitRow((RecyclerView) addresses.findViewById(R.id.rv_address_list), name));
        assertTrue(addresses.isFinishing());
        ShopRun.returnTo(submit);
        ShopRun.waitText(submit, "浙江省 杭州市 西湖区 文三路 90号");

        ShopRun.scrollToEnd((RecyclerView) submit.findViewById(R.id.rv_product));
        ShopRun.tap(submit.findViewById(R.id.ll_pay_ali));
        // 42 + 5 postage, less a coupon the guest may hold from the coupon test (no threshold, 5)
        String price = ShopRun.text(submit, R.id.tv_order_price);
        assertTrue(price, price.equals("应支付金额：47.0元") || price.equals("应支付金额：42.0元"));
        ShopRun.pump(300);
        ShopRun.tap(submit.findViewById(R.id.tv_submit_order));
        OrderListActivity orders = AppRun.waitFor(OrderListActivity.class, 5000);
        ShopRun.waitText(orders, "茶经注释本");
        // Submitting closes the order screen and opens the order list.
        assertTrue(submit.isFinishing());

        // the server holds it unpaid, for this address
        JsonElement newest = ShopRun.mall("GET", "/v1/orders/buyer/0?page=1&size=1", null).getAsJsonArray("data").get(0);
        // The one order on page 1 of size 1 must be this one, with this receiver and status 0.
        assertEquals(name, newest.getAsJsonObject().getAsJsonObject("mkOrderShipping").get("receiverName").getAsString());
        assertEquals(0, newest.getAsJsonObject().get("status").getAsInt());
    }

    /** Alipay picked, the address screen opened and left: the amount stays in yuan. */
    @Test
    public void alipayAmountStaysInYuanAfterTheAddressScreen() throws Exception {
        ShopRun.tap(((ViewGroup) ShopRun.shopHeader().findViewById(R.id.fbl_shop_goods)).getChildAt(3));  // 茶经注释本
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "茶经注释本");
        ShopRun.tap(detail.findViewById(R.id.tv_buy_now));
        SubmitOrderActivity submit = AppRun.waitFor(SubmitOrderActivity.class, 5000);
        ShopRun.waitText(submit, "茶经全文注释本");
        ShopRun.scrollToEnd((RecyclerView) submit.findViewById(R.id.rv_product));
        ShopRun.pump(500);   // the coupons' reply, which rewrites the amount, is in
        ShopRun.tap(submit.findViewById(R.id.ll_pay_ali));

        ShopRun.tap(((View) submit.findViewById(R.id.tv_order_receiver).getParent()));
        AddressActivity addresses = AppRun.waitFor(AddressActivity.class, 5000);
        // Leaves with back, so no address is picked.
        addresses.onBackPressed();
        ShopRun.returnTo(submit);
        ShopRun.pump(500);
        String price = ShopRun.text(submit, R.id.tv_order_price);
        // Any run of digits and dots is accepted, since a coupon may change the sum; only the form
        // of the figure is checked.
        assertTrue(price, price.matches("应支付金额：[0-9.]+元"));
    }
}
