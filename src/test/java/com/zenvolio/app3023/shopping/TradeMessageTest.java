/*
 * Checks the 物流助手 channel of 我的消息 end to end for one order of a new user. The store at the server
 * ships the order and the mall home's dot is watched until it shows. The test then opens the
 * channel list, the logistics list and the parcel tracking page. Finally it goes back and waits
 * for both unread markers to clear.
 */
package com.zenvolio.app3023.shopping;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.shopping.activity.LogisticsMessageListActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingLogisticsActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingSessionActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * 我的消息 (the mall's message icon): the shop ships an order, its 物流助手 notice arrives over the
 * chat connection, shows unread, opens as a list whose row tracks the parcel, and is read after.
 */
public class TradeMessageTest extends MallTest {

    @Test
    public void shippedNoticeInLogisticsChannel() throws Exception {
        SignUp user = Mall.newUser();
        // The chat connection goes up before anything ships, so the shipping notice can be
        // delivered while the test watches.
        Mall.chatOnline();
        long rid = Mall.rid(user.index);
        MallStore.Order order = Mall.order(rid, 5007, true);
        // The mall home is built before shipping, so its dot must turn on from the notice and
        // cannot simply start out visible.
        OutDoorsStoreActivity mallHome = Robolectric.buildActivity(OutDoorsStoreActivity.class,
                new Intent(user.index, OutDoorsStoreActivity.class)).setup().get();
        // ship returns the waybill number, which the logistics list must show later.
        String number = Mall.store().ship(order, System.currentTimeMillis());
        View dot = mallHome.findViewById(R.id.rightIconRightTopDot);
        // Polls for up to 10 s in 100 ms pumps; the loop ends on time-out as well, so the assert
        // below reports the failure.
        for (long end = System.currentTimeMillis() + 10000; dot.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            AppRun.pump(100);
        }
        assertEquals(View.VISIBLE, dot.getVisibility());

        mallHome.onRightIconClick();
        ShoppingSessionActivity session = AppRun.waitFor(ShoppingSessionActivity.class, 5000);
        ListView channels = (ListView) session.findViewById(R.id.lv);
        View logistics = Mall.row(session, channels, "物流助手");
        Mall.waitText(session, "您的订单已发货");
        // The logistics row carries its own unread dot, apart from the one on the mall home.
        assertEquals(View.VISIBLE, logistics.findViewById(R.id.ivRedDot).getVisibility());

        Mall.tapRow(session, channels, "物流助手");
        LogisticsMessageListActivity list = Mall.started(session, LogisticsMessageListActivity.class);
        Mall.waitText(list, "运单号：" + number);
        Mall.tapRow(list, (ListView) list.findViewById(android.R.id.list), "您的订单已发货");
        ShoppingLogisticsActivity track = AppRun.waitFor(ShoppingLogisticsActivity.class, 5000);
        // The tracking page must name this order's indentUid and show the 已揽收 step.
        Mall.waitText(track, "订单号：" + order.indentUid);
        Mall.waitText(track, "已揽收");

        list.finish();
        // Finishing the list alone is not enough here; the session is given the list's return
        // before its row is checked.
        Mall.answer(session, list);
        // The row is looked up again, because the list may have rebuilt its row views after the
        // return.
        assertEquals(View.GONE, Mall.row(session, channels, "物流助手").findViewById(R.id.ivRedDot).getVisibility());
        // The mall home's dot clears later than the session row, so it is waited on for up to 10
        // s.
        AppRun.until("the mall home's message dot cleared", 10000, () -> dot.getVisibility() == View.GONE);
        assertEquals(View.GONE, dot.getVisibility());
    }
}
