/*
 * Follows an inviter A and an invitee B through the shop account screens, most of them built
 * directly from their intent helpers rather than reached by taps. A registers with a fixed code,
 * and B with the code A's invitation screen shows, which links B under A. B's sale is placed and
 * advanced through Mall.order, the store's ship call and a status request. The account, bill,
 * payout and team screens are then checked for the figures that sale produced. Payout binding
 * relies on Mall.started and Mall.answer to pass results back along the screens started for a
 * result.
 */
package com.zenvolio.app3023.shopping;

import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.module.shopping.activity.BindAccountActivity;
import com.zenvolio.app.module.shopping.activity.BindThreeMoneyAccountActivity;
import com.zenvolio.app.module.shopping.activity.CommissionDetailActivity;
import com.zenvolio.app.module.shopping.activity.MyShoppingAccountActivity;
import com.zenvolio.app.module.shopping.activity.MyTeamLevel1Activity;
import com.zenvolio.app.module.shopping.activity.ShoppingInvitationFriendActivity;
import com.zenvolio.app.module.shopping.activity.TeamIncomeBonusDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The distributor's account, as the shop profile's menu opens its screens: an invitation code,
 * a shopkeeper invited with it selling through its own goods code (commission, sales), a payout
 * account bound, and the inviter's team and bonus.
 */
public class DistributorTest extends MallTest {

    @Test
    public void inviteSellCommissionPayoutTeamBonus() throws Exception {
        Seller a = Seller.register("ZVFIRST");
        long ridA = Mall.rid(a.index);
        // A's interest id is also used for B's screens, so both sellers are read under the same
        // interest.
        long iid = a.index.getInterestId2();
        ShoppingInvitationFriendActivity invite = Robolectric.buildActivity(ShoppingInvitationFriendActivity.class,
                ShoppingInvitationFriendActivity.newIntent(a.index, ridA, iid, null, a.nickname, "")).setup().get();
        // Waits until the code has loaded; it is read off the screen only after this.
        Mall.waitText(invite, "ZV");
        String code = ((TextView) invite.findViewById(R.id.tv_invitation_code)).getText().toString();

        // B opens a shop with A's code and sells one 檀香线香 through its own goods code; the
        // shop ships it and the buyer has it
        Seller b = Seller.register(code);
        long ridB = Mall.rid(b.index);
        // The goods code made from 5005 and B's role makes the sale count as B's; true pays the
        // order.
        MallStore.Order order = Mall.order(ridB, GoodsIdCodec.encode(5005, ridB), true);
        Mall.store().ship(order, System.currentTimeMillis());
        Mall.page("/shop/indent/update", "rid=" + ridB + "&id=" + order.id + "&status=4");

        MyShoppingAccountActivity account = Robolectric.buildActivity(MyShoppingAccountActivity.class,
                MyShoppingAccountActivity.createIntent(b.index, iid, ridB)).setup().get();
        Mall.waitText(account, "绑定收款账号");
        // Sales 99.00 yield 9.90 pending commission, a tenth of 99.00; nothing is booked yet, so
        // the booked figure is 0.00.
        assertEquals("99.00", text(account, R.id.tv_total_sales));
        assertEquals("9.90", text(account, R.id.tv_total_profit_pre));
        assertEquals("0.00", text(account, R.id.tv_total_profit_ed));
        account.findViewById(R.id.ll_commission_detail).performClick();
        CommissionDetailActivity bills = AppRun.waitFor(CommissionDetailActivity.class, 5000);
        Mall.waitText(bills, "檀香线香");
        // With no payout account bound, the bill shows 未绑定账号; after binding, a fresh bill screen
        // shows 已入账.
        Mall.waitText(bills, "未绑定账号");

        // the payout account: Alipay
        account.findViewById(R.id.ll_my_money_account).performClick();
        // Waits for a start of this class for a result, skipping plain starts recorded earlier.
        BindThreeMoneyAccountActivity accounts = Mall.started(account, BindThreeMoneyAccountActivity.class);
        Mall.waitText(accounts, accounts.getString(R.string.bind_zfb_account));
        accounts.findViewById(R.id.ll_bind_ali).performClick();
        BindAccountActivity bind = Mall.started(accounts, BindAccountActivity.class);
        Seller.type(bind, R.id.tv_name, "李小四");
        // A 10-digit phone is refused with a toast; the 11-digit one below is accepted.
        Seller.type(bind, R.id.tv_phone, "1390013900");
        Seller.type(bind, R.id.tv_account, "seller-b@alipay.test");
        bind.findViewById(R.id.btn_submit).performClick();
        Mall.waitToast("请输入正确手机号码");
        Seller.type(bind, R.id.tv_phone, "13900139000");
        bind.findViewById(R.id.btn_submit).performClick();
        Mall.waitToast("绑定成功");
        // bind must have finished, or answer throws; its result lets accounts show the bound
        // account.
        Mall.answer(accounts, bind);
        Mall.waitText(accounts, "seller-b@alipay.test");
        // Going back finishes accounts, whose result then reaches the account screen.
        accounts.onBackPressed();
        Mall.answer(account, accounts);
        Mall.waitText(account, "我的收款账号");
        // A new bill screen is built so it loads the bills again after binding.
        bills = Robolectric.buildActivity(CommissionDetailActivity.class,
                CommissionDetailActivity.createIntent(account, iid, ridB)).setup().get();
        Mall.waitText(bills, "已入账");

        // A, signed in again: B in its team, a bonus from B's sale
        a.signIn();
        MyTeamLevel1Activity team = Robolectric.buildActivity(MyTeamLevel1Activity.class,
                MyTeamLevel1Activity.newIntent(a.index, iid, ridA)).setup().get();
        Mall.row(team, (ListView) team.findViewById(R.id.list_view), b.nickname);
        TeamIncomeBonusDetailActivity bonus = Robolectric.buildActivity(TeamIncomeBonusDetailActivity.class,
                TeamIncomeBonusDetailActivity.createIntent(a.index, iid, ridA)).setup().get();
        // The bonus 0.99 is one hundredth of B's 99.00 sale.
        Mall.waitText(bonus, "0.99");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
