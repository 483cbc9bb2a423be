/*
 * Drives the coupon screens from two entry points, the mall home's account tab and the 我的 tab's
 * profile grid, and checks each exchange against what the stub mall store records. Both tests wait
 * for CouponsListActivity and read its role id with Mall.rid, so store lookups use the same role
 * the screen sends. exchange opens the code dialog from the title's right text, types a code and
 * taps the dialog button whose text matches a word. list polls the fragment manager until the tab
 * fragment with the wanted status argument has a view. The order that spends the coupon is placed
 * with direct page requests, not through the order screens.
 */
package com.zenvolio.app3023.shopping;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.shopping.activity.CouponsListActivity;
import com.zenvolio.app.module.shopping.fragment.CouponListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.outdoors.Trail;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 优惠券 from the mall's account tab: a code refused, one exchanged into the unused tab, then spent on an order (the used tab). */
public class CouponTest extends MallTest {

    @Test
    public void exchangeAndTabs() throws Exception {
        SignUp user = Mall.newUser();
        OutDoorsStoreActivity mallHome = Robolectric.buildActivity(OutDoorsStoreActivity.class,
                new Intent(user.index, OutDoorsStoreActivity.class)).setup().get();
        mallHome.findViewById(R.id.account_btn).performClick();
        AppRun.pump(300);
        Mall.layout(mallHome);
        mallHome.findViewById(R.id.outdoor_account).performClick();
        CouponsListActivity coupons = AppRun.waitFor(CouponsListActivity.class, 5000);
        long rid = Mall.rid(coupons);
        Mall.waitText(coupons, "暂无未使用滴优惠券");

        // Cancelling must close the dialog and send nothing, so the store holds 0 coupons here,
        // the baseline for the count of 1 checked later.
        assertFalse(exchange(coupons, "NEW10", "取消").isShowing()); // the left button's word closes it, nothing sent
        assertEquals(0, Mall.store().couponsOf(rid).size());
        exchange(coupons, "BADCODE");
        Mall.waitToast("优惠券码无效");
        // The lowercase code is exchanged and the uppercase one is then refused as already
        // exchanged while the count stays 1, so the test expects the server to match codes
        // regardless of case.
        exchange(coupons, "new10");
        // Status 1 is the tab that lists the exchanged, unused coupon.
        ListView unused = list(coupons, 1);
        Mall.row(coupons, unused, "满50减10");
        exchange(coupons, "NEW10");
        Mall.waitToast("该优惠券已兑换");
        assertEquals(1, Mall.store().couponsOf(rid).size());

        // spent on an order of 紫砂西施壶: it moves to 已使用
        MallStore.Coupon coupon = Mall.store().couponsOf(rid).get(0);
        // An order needs an address first; the first address stored for the role is the one passed
        // as addressId.
        Mall.page("/shop/address/add", "rid=" + rid + "&name=ab&mobile=13600136000&address=%7B%22province%22%3A%22a%22%2C%22detail%22%3A%22b%22%7D");
        // couponId ties the exchanged coupon to the order of goods 5004, which should move it to
        // the used tab.
        Mall.page("/shop/indent/create", "rid=" + rid + "&type=1&num=1&key=5004&couponId=" + coupon.id
                + "&addressId=" + Mall.store().addressesOf(rid).get(0).id);
        ((android.support.v4.view.ViewPager) coupons.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The pager's third page is selected so its fragment gets a view; list then finds the
        // fragment whose status argument is 3.
        Mall.row(coupons, list(coupons, 3), "新人券");
    }

    /** A world whose interest flag has bit 9 (禅茶): the 我的 tab's 优惠券 row, a code exchanged. */
    @Test
    public void exchangeFromTheProfileRow() throws Exception {
        SignUp user = Trail.member("禅茶", "禅茶一日营", 3300);
        IndexActivity world = Trail.world(user.index, "禅茶");
        Trail.click(world.findViewById(R.id.rgTab), "我的");
        AppRun.pump(1500);
        RecyclerView grid = (RecyclerView) world.findViewById(R.id.profileRv);
        // Scrolling to the last item and laying out makes the grid create the 优惠券 row, since the
        // click searches only the children it has made.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        Mall.layout(world);
        Trail.click(grid, "优惠券");
        CouponsListActivity coupons = AppRun.waitFor(CouponsListActivity.class, 5000);
        long rid = Mall.rid(coupons);
        // The coupon screen must act as the current role of id 3300, the one Trail.member set up.
        assertEquals(AppApplication.getCurrentRole(3300).getId(), rid);
        exchange(coupons, "new10");
        Mall.row(coupons, list(coupons, 1), "满50减10");
        assertEquals(1, Mall.store().couponsOf(rid).size());
    }

    /** 兑换: the code typed in the app's input dialog, then its confirm button. */
    private static void exchange(CouponsListActivity coupons, String code) throws InterruptedException {
        // Confirms with the dialog's 确定 button.
        exchange(coupons, code, "确定");
    }

    /** The dialog's button found by the word it reads. */
    private static Dialog exchange(CouponsListActivity coupons, String code, String word) throws InterruptedException {
        // The right text opens the dialog; getLatestDialog then returns it.
        coupons.findViewById(R.id.rightTextView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input)).setText(code);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Fills found with the views whose text matches word; found.get(0) throws if the dialog
        // has none.
        d.getWindow().getDecorView().findViewsWithText(found, word, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Gives the request and its toast time to run before the caller checks them.
        AppRun.pump(500);
        return d;
    }

    /**
     * Tries for up to 5 s, pumping 50 ms between passes, because tab fragments are created and
     * given views lazily.
     */
    private static ListView list(CouponsListActivity coupons, int status) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; AppRun.pump(50)) {
            for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
                if (f instanceof CouponListFragment && f.getView() != null && f.getArguments().getInt("status") == status) {
                    return (ListView) f.getView().findViewById(android.R.id.list);
                }
            }
        }
        throw new AssertionError("no coupon tab " + status);
    }
}
