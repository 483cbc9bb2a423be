/*
 * Books B&B stays through BnbOrderConfirmActivity and checks the result in the test server's
 * BaseStore. A new member books one night with the rlAlyPay option. The payment is cancelled, yet
 * it leaves one unpaid order that takes the night's only room, so a second booking is refused. A
 * package paid with the rlWxPay option ends on the order detail and is stored as a PACKAGE order.
 * Orders are read back by the signed-up user's id.
 */
package com.zenvolio.app3023.base;

import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.activity.BnbOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BnbOrderTest extends BaseCase {

    /**
     * Opens the confirm screen for one room over a single night (checkIn to checkIn + DAY_MS) and
     * waits up to 3000 ms for it. It then pumps 1500 ms so the price and date lines are filled
     * before the caller reads them.
     */
    private static BnbOrderConfirmActivity confirmRoom(SignUp user, long roomId, long checkIn, int available) throws Exception {
        // what HouseTypeHolder's 立即预定 starts: one room, checkIn to the next day
        BnbOrderConfirmActivity.startForRoom(user.index, roomId, checkIn, checkIn + BaseStore.DAY_MS, 1, available);
        BnbOrderConfirmActivity confirm = AppRun.waitFor(BnbOrderConfirmActivity.class, 3000);
        AppRun.pump(1500);
        return confirm;
    }

    /**
     * Fills the two contact fields. Without them, the confirm click only toasts 请填写手机号码, as the
     * first click below shows.
     */
    private static void fill(BnbOrderConfirmActivity confirm) {
        ((EditText) confirm.findViewById(R.id.etPhoneNumber)).setText("13900002222");
        ((EditText) confirm.findViewById(R.id.etUserName)).setText("李四");
    }

    @Test
    public void memberBooksRoomUnpaidAndFullRoomIsRefused() throws Exception {
        SignUp user = SignUp.newUser();
        long uid = AppApplication.getUserId();
        // The check-in is 40 days plus (nanoTime() % 1000) days from now. For example, a remainder
        // of 7 gives 47 days ahead, so repeated runs on the same store rarely land on a night that
        // is already booked.
        long checkIn = System.currentTimeMillis() + 40 * BaseStore.DAY_MS + (System.nanoTime() % 1000) * BaseStore.DAY_MS;
        BaseStore base = BaseStore.of(Ui.store());
        BnbOrderConfirmActivity confirm = confirmRoom(user, 3012, checkIn, 1);
        // One night costs ￥268.0 here. The date line must say 共1晚 because check-out is one DAY_MS
        // after check-in.
        assertEquals("￥268.0", ((TextView) confirm.findViewById(R.id.tvNeedToPay)).getText().toString());
        assertTrue(((TextView) confirm.findViewById(R.id.tvDateInfo)).getText().toString().contains("共1晚"));
        // This click comes before fill(), so the missing-phone toast is what it must produce.
        confirm.findViewById(R.id.btnOrderConfirm).performClick();
        assertEquals("请填写手机号码", Ui.toast());
        fill(confirm);
        confirm.findViewById(R.id.rlAlyPay).performClick();
        confirm.findViewById(R.id.btnOrderConfirm).performClick();
        // the Alipay stand-in answers cancelled: the unpaid order's detail opens
        AppRun.waitFor(OutdoorOrderDetailActivity.class, 5000);
        assertEquals("支付失败", Ui.toast());
        // The cancelled payment still leaves exactly one UNPAID order at the full 268.0. roomsLeft
        // for that night drops to 0, so the unpaid order holds the room.
        List<BaseStore.Order> orders = base.ordersOf(uid);
        assertEquals(1, orders.size());
        assertEquals(BaseStore.UNPAID, orders.get(0).status);
        assertEquals(268.0, orders.get(0).payPrice, 0.001);
        assertEquals(0, base.roomsLeft(3012, checkIn, checkIn + BaseStore.DAY_MS));

        // the only room of that night is held: a second booking is refused
        BnbOrderConfirmActivity again = confirmRoom(user, 3012, checkIn, 1);
        fill(again);
        // The second confirm for the same night must toast 房间已满 and keep the screen open, and the
        // store must still hold only the first order.
        again.findViewById(R.id.btnOrderConfirm).performClick();
        Ui.waitToast("房间已满", 5000);
        assertFalse(again.isFinishing());
        assertEquals(1, base.ordersOf(uid).size());
    }

    @Test
    public void packagePaidWithWechat() throws Exception {
        SignUp user = SignUp.newUser();
        long uid = AppApplication.getUserId();
        // what PackageHolder's 预定 starts
        BnbOrderConfirmActivity.startForPackage(user.index, 3101, System.currentTimeMillis(), 1, 10);
        BnbOrderConfirmActivity confirm = AppRun.waitFor(BnbOrderConfirmActivity.class, 3000);
        // The package price arrives after the screen opens, so the test polls for ￥199.0 instead
        // of pumping for a fixed time.
        AppRun.until("the package's price to pay", 10000, () -> "￥199.0".equals(((TextView) confirm.findViewById(R.id.tvNeedToPay)).getText().toString()));
        assertEquals("￥199.0", ((TextView) confirm.findViewById(R.id.tvNeedToPay)).getText().toString());
        fill(confirm);
        // The answer is set before the pay click and reset to null in the finally block, so later
        // tests do not inherit it even when a wait here fails.
        WXAPIFactory.answerForTest(0, null); // WeChat installed; the user pays
        try {
            confirm.findViewById(R.id.rlWxPay).performClick();
            confirm.findViewById(R.id.btnOrderConfirm).performClick();
            // The payment result passes through WXPayEntryActivity before the order detail opens,
            // so both screens are awaited in that order.
            AppRun.waitFor(WXPayEntryActivity.class, 5000); // WeChat answers through the app's entry screen
            AppRun.waitFor(OutdoorOrderDetailActivity.class, 5000);
        } finally {
            WXAPIFactory.answerForTest(null, null);
        }
        assertEquals("支付成功", Ui.toast());
        // get(0) is the user's only order, because the user was created by this case.
        BaseStore.Order order = BaseStore.of(Ui.store()).ordersOf(uid).get(0);
        assertEquals(BaseStore.PACKAGE, order.orderType);
        assertEquals(3101, order.targetId);
    }
}
