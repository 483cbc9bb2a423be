/*
 * Opens the order detail screen directly, with the intent that open() builds, for orders seeded in
 * the stub store. One path takes an unpaid order through cancel and delete. The other takes a paid
 * order, shipped by the store's back office, through the customer-service chat, tracking,
 * confirming receipt and commenting. Each step checks the status text on screen against the status
 * of the store's order.
 */
package com.zenvolio.app3023.shopping;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.zenvolio.app.module.shopping.activity.OrderCommentActivity;
import com.zenvolio.app.module.shopping.activity.OrderDetailActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingLogisticsActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 订单详情 as operate action 35 opens it: cancel and delete an unpaid order; a shipped one tracked, received and commented. */
public class OrderDetailTest extends MallTest {

    @Test
    public void cancelThenDelete() throws Exception {
        SignUp user = Mall.newUser();
        long rid = Mall.rid(user.index);
        // The last argument is false here and true in the shipped case; with false the order opens
        // as 待付款.
        MallStore.Order order = Mall.order(rid, 5008, false);
        OrderDetailActivity detail = open(user, order);
        Mall.waitText(detail, "待付款");
        Mall.waitText(detail, "禅修入门");
        Mall.waitText(detail, "东四北大街一号");
        // On an unpaid order the second button cancels, after the "是" confirmation.
        detail.findViewById(R.id.tv_order_button2).performClick();
        Mall.tapDialog("是");
        Mall.waitText(detail, "订单已失效");
        assertEquals(MallStore.CANCELLED, order.status);
        // The same third button does different things by status: here it deletes the cancelled
        // order, later it confirms receipt and then opens the comment screen.
        detail.findViewById(R.id.tv_order_button3).performClick();
        Mall.tapDialog("是");
        // Deleting closes the detail screen, so the test waits for it to finish.
        AppRun.until("the detail screen to close after the delete", 10000, detail::isFinishing);
        assertEquals(MallStore.DELETED, order.status);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shippedTrackedReceivedCommented() throws Exception {
        SignUp user = Mall.newUser();
        long rid = Mall.rid(user.index);
        MallStore.Order order = Mall.order(rid, 5007, true);
        // the shop ships it (its back office, not the app)
        String number = Mall.store().ship(order, System.currentTimeMillis());
        OrderDetailActivity detail = open(user, order);
        Mall.waitText(detail, "待收货");

        // 联系客服: a chat with the shop's customer service
        detail.findViewById(R.id.tv_order_button1).performClick();
        AppRun.waitFor(ChatActivity.class, 5000);

        // 查看物流
        detail.findViewById(R.id.tv_order_button2).performClick();
        ShoppingLogisticsActivity track = AppRun.waitFor(ShoppingLogisticsActivity.class, 5000);
        Mall.waitText(track, "快递单号：" + number);
        Mall.waitText(track, "已揽收");

        // 确认收货, then 评价
        detail.findViewById(R.id.tv_order_button3).performClick();
        Mall.tapDialog("是");
        Mall.waitText(detail, "待评价");
        assertEquals(MallStore.RECEIVED, order.status);
        detail.findViewById(R.id.tv_order_button3).performClick();
        OrderCommentActivity comment = Mall.started(detail, OrderCommentActivity.class);
        // The comment screen shows the order's indentUid, which ties it to this order.
        Mall.waitText(comment, order.indentUid);
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.commentEdt)).setText("香炉做工精细");
        comment.findViewById(R.id.submitTv).performClick();
        Mall.waitToast("评价成功");
        // Handing the comment screen's result back lets the detail screen move on to 交易完成.
        Mall.answer(detail, comment);
        Mall.waitText(detail, "交易完成");
        assertEquals(MallStore.COMMENTED, order.status);
        assertEquals("香炉做工精细", order.comment);
        // The rating of 4 set on the bar is stored as the order's score.
        assertEquals(4, order.score);
    }

    /** The Intent of CardActionHandler's action 35 (商城订单). */
    private static OrderDetailActivity open(SignUp user, MallStore.Order order) {
        // The intent carries the role's index, plus the order's iid, rid and id.
        return Robolectric.buildActivity(OrderDetailActivity.class, OrderDetailActivity.newIntent(user.index,
                order.iid, order.rid, order.id)).setup().get();
    }
}
