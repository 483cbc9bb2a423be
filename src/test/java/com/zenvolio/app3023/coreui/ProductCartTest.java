/*
 * Drives the shop's product detail and cart screens and checks their text against server state
 * read through ShopRun.mall. The test clears product 1003 from the cart, then opens the first hot
 * good and toggles its favourite. It adds the good to the cart, tries to go below one, raises the
 * count to two, and checks that checkout needs a selection. It then submits to reach the order
 * screen. serverCount reads a cart quantity straight from the server, so the count shown on screen
 * can be compared with the stored one.
 */
package com.zenvolio.app3023.coreui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.CartActivity;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.SubmitOrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mall → a hot good → favourite, add to cart → cart: +/- (one is the least), select, check out. */
public class ProductCartTest extends AppTest {

    @Test
    public void detailFavouriteCartEditAndCheckout() throws Exception {
        View header = ShopRun.shopHeader();
        // Removing 1003 first means the add below starts the count at one, whatever an earlier run
        // left behind.
        ShopRun.mall("DELETE", "/v1/carts/1003", null); // the guest's cart lives on in the server
        ShopRun.tap(((ViewGroup) header.findViewById(R.id.fbl_shop_goods)).getChildAt(0));
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "紫砂西施壶");
        assertEquals("¥468.00", ShopRun.text(detail, R.id.tv_product_price));

        // Favouriting toggles, so the starting flag decides both the toast and the new value: 0
        // leads to "收藏成功" and 1, while 1 leads to "已取消收藏" and 0.
        int collected = ShopRun.mall("GET", "/v1/products/1003", null).getAsJsonObject("data").get("collect").getAsInt();
        ShopRun.tap(detail.findViewById(R.id.tv_collection));
        ShopRun.waitToast(collected == 0 ? "收藏成功" : "已取消收藏");
        assertEquals(1 - collected, ShopRun.mall("GET", "/v1/products/1003", null)
                .getAsJsonObject("data").get("collect").getAsInt());

        ShopRun.tap(detail.findViewById(R.id.tv_add_to_cart));
        ShopRun.waitToast("已加入购物车");
        ShopRun.tap(detail.findViewById(R.id.iv_cart));
        CartActivity cart = AppRun.waitFor(CartActivity.class, 5000);
        ShopRun.waitText(cart, "紫砂西施壶");
        View row = ShopRun.row((RecyclerView) cart.findViewById(R.id.rv_cart), "紫砂西施壶");

        ShopRun.tap(row.findViewById(R.id.tv_cart_minus));   // 1 - 1: refused
        ShopRun.waitToast("数量不能少于1件");
        ShopRun.tap(row.findViewById(R.id.tv_cart_add));
        ShopRun.waitToast("修改成功");
        // The row is found again after the change, because the list may rebind its views and the
        // old reference could show stale text.
        row = ShopRun.row((RecyclerView) cart.findViewById(R.id.rv_cart), "紫砂西施壶");
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.tv_cart_number)).getText().toString());
        assertEquals(2, serverCount("1003"));

        ShopRun.tap(cart.findViewById(R.id.tv_cart_submit));   // nothing selected yet
        ShopRun.waitToast("请勾选需要结算的商品");
        ((android.widget.CheckBox) row.findViewById(R.id.cb_cart_selector)).setChecked(true);
        // This gives the checkbox's listener time to total the selection: 2 × 468.00 = 936.00.
        ShopRun.pump(100);
        assertEquals("¥936.00元", ShopRun.text(cart, R.id.tv_cart_sum_price));
        assertEquals("结算（2）件", ShopRun.text(cart, R.id.tv_cart_submit));
        ShopRun.tap(cart.findViewById(R.id.tv_cart_submit));
        SubmitOrderActivity submit = AppRun.waitFor(SubmitOrderActivity.class, 5000);
        ShopRun.waitText(submit, "紫砂西施壶");
        // 莲花 is the method first shown: (2 × 468 + 12 postage) × 10, less a coupon the guest
        // may hold (the coupon test's, 5 off)
        String price = ShopRun.text(submit, R.id.tv_order_price);
        // The actual price is the failure message, so a mismatch shows what was displayed. 9480.0
        // is (936 + 12) × 10, and 9430.0 is that less 5 × 10.
        assertTrue(price, price.equals("应支付金额：9480.0朵莲花") || price.equals("应支付金额：9430.0朵莲花"));
    }

    /**
     * Scans the server's cart for the entry whose pid matches and returns its shoppingNum. It
     * returns 0 when the product is absent, so "not in cart" and a zero count look the same.
     */
    private static int serverCount(String pid) throws Exception {
        for (JsonElement e : ShopRun.mall("GET", "/v1/carts", null).getAsJsonArray("data")) {
            JsonObject c = e.getAsJsonObject();
            if (pid.equals(c.get("pid").getAsString())) {
                return c.get("shoppingNum").getAsInt();
            }
        }
        return 0;
    }
}
