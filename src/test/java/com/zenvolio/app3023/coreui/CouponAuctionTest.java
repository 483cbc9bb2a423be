/*
 * Drives three mall flows from the shop header and checks both the screens and the mall's own
 * data. Drawing a coupon must succeed once and then be refused, and the drawn list must hold
 * coupon "202". Bidding on an auction takes the new price from the success toast. That same price
 * must then appear on the auction screen and on the "mine" list, where the row reads as leading
 * and has no collect button. A separate test checks the format of the countdown text.
 */
package com.zenvolio.app3023.coreui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.AuctionActivity;
import com.zenvolio.core.activity.shop.CouponActivity;
import com.zenvolio.core.activity.shop.ProductListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mall → 优惠券: draw one (once only); mall → 聚竞拍 → an auction: bid; mall → 为我精选: mine. */
public class CouponAuctionTest extends AppTest {

    @Test
    public void drawCouponOnce() throws Exception {
        ShopRun.tap(ShopRun.shopHeader().findViewById(R.id.tv_coupon));
        CouponActivity coupons = AppRun.waitFor(CouponActivity.class, 5000);
        ShopRun.waitText(coupons, "¥5元");
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.rv_coupon);
        // The first tap on the ¥5 row draws the coupon. The second tap on the same row must get
        // the "already drawn" toast instead of a second draw.
        ShopRun.tap(ShopRun.row(list, "¥5元"));
        ShopRun.waitToast("领取成功");
        ShopRun.tap(ShopRun.row(list, "¥5元"));
        ShopRun.waitToast("您已领取过该优惠券");
        boolean held = false;
        // `held` is OR-ed over every drawn entry, so any entry with couponId "202" makes it true.
        // An empty "data" array leaves it false and fails the assert.
        for (JsonElement c : ShopRun.mall("GET", "/v1/coupons/drawList", null).getAsJsonArray("data")) {
            held |= c.getAsJsonObject().get("couponId").getAsString().equals("202");
        }
        assertTrue(held);
    }

    @Test
    public void bidOnAuctionAndSeeItAmongMine() throws Exception {
        View header = ShopRun.shopHeader();
        ShopRun.tap(header.findViewById(R.id.ll_jjp));
        ProductListActivity auctions = AppRun.waitFor(ProductListActivity.class, 5000);
        ShopRun.waitText(auctions, "沉香卧香");
        ShopRun.tap(ShopRun.row((RecyclerView) auctions.findViewById(R.id.rv_product_grid), "沉香卧香"));
        AuctionActivity auction = AppRun.waitFor(AuctionActivity.class, 5000);
        ShopRun.waitText(auction, "起始价：100.00元");
        assertEquals("加价单位：10.00元", ShopRun.text(auction, R.id.tv_product_sprice));
        ShopRun.waitText(auction, "剩余时长：");

        // Tapping the bid control opens a dialog. The latest shown dialog is taken as that dialog,
        // and its message text ("志在必得") is later expected among the bids.
        ShopRun.tap(auction.findViewById(R.id.tv_auction));
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.edit_msg)).setText("志在必得");
        ShopRun.tap(message.findViewById(R.id.tv_sure));
        String toast = ShopRun.waitToastStarting("出价成功，当前价");
        // The price is the toast with its fixed prefix and its last character removed. For
        // example, a toast ending "110.00元" gives "110.00", which the next checks expect followed
        // by "元".
        String price = toast.substring("出价成功，当前价".length(), toast.length() - 1);
        ShopRun.waitText(auction, "现价：" + price + "元");
        ShopRun.waitText(auction, "志在必得");
        // the leader cannot outbid itself
        ShopRun.tap(auction.findViewById(R.id.tv_auction));
        message = ShadowDialog.getLatestDialog();
        ShopRun.tap(message.findViewById(R.id.tv_sure));
        ShopRun.waitToast("您当前已领先，无需加价");

        // The header's "for me" entry lists this user's auctions. The row is found by the exact
        // price from the toast, so it is the auction just bid on.
        ShopRun.tap(header.findViewById(R.id.tv_jjp_for_me));
        ProductListActivity mine = AppRun.waitFor(ProductListActivity.class, 5000);
        ShopRun.waitText(mine, "竞拍价：" + price + "元");
        View row = ShopRun.row((RecyclerView) mine.findViewById(R.id.rv_product_grid), "竞拍价：" + price + "元");
        assertTrue(AppRun.dump(row).contains("领先"));
        // The collect-the-win control stays hidden while the auction is only led, not won.
        assertEquals(View.GONE, row.findViewById(R.id.tv_get_auction).getVisibility());   // not won yet
    }

    /** An auction's countdown reads hours, then two-digit minutes and seconds, e.g. 剩余时长：719小时59分05秒. */
    @Test
    public void auctionCountdownShowsTwoDigitSeconds() throws Exception {
        ShopRun.tap(ShopRun.shopHeader().findViewById(R.id.ll_jjp));
        ProductListActivity auctions = AppRun.waitFor(ProductListActivity.class, 5000);
        ShopRun.waitText(auctions, "沉香卧香");
        ShopRun.tap(ShopRun.row((RecyclerView) auctions.findViewById(R.id.rv_product_grid), "沉香卧香"));
        AuctionActivity auction = AppRun.waitFor(AuctionActivity.class, 5000);
        ShopRun.waitText(auction, "剩余时长：");
        String left = ShopRun.text(auction, R.id.tv_product_time);
        // The pattern needs at least one hour digit and exactly two digits each for minutes and
        // seconds. A single-digit second such as "5秒" fails it, and the actual text is the failure
        // message.
        assertTrue(left, left.matches("剩余时长：\\d+小时\\d{2}分\\d{2}秒"));
    }
}
