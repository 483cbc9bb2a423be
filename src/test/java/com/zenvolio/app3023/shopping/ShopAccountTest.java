/*
 * Registers a seller and enters the shop world. It records two sales: one of the seller's own
 * goods, whose id is encoded with the seller's role id, and one by a team member joined with the
 * seller's invite code. It then opens 我的账户 from the profile and checks its three totals, its
 * commission bill and its team bonus bill.
 */
package com.zenvolio.app3023.shopping;

import android.view.View;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.CommissionDetailActivity;
import com.zenvolio.app.module.shopping.activity.MyShoppingAccountActivity;
import com.zenvolio.app.module.shopping.activity.TeamIncomeBonusDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.GoodsIdCodec;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A shopkeeper's account in the 商城 world, from its 我的 tab: a sale through its own goods code
 * and one of its team's, then the account's figures, its commission bill and its team bonus bill.
 */
public class ShopAccountTest extends MallTest {

    @Test
    public void accountAndBillsFromTheShopProfile() throws Exception {
        Seller seller = Seller.register("ZVFIRST");
        IndexActivity world = ShopWorld.enter(seller.index);
        // The role id is the seller's role in the shop world's interest, not the role it
        // registered with.
        long rid = AppApplication.getUserRole(ShopWorld.IID).getId();
        Mall.order(rid, GoodsIdCodec.encode(5005, rid), true);
        // The member joins with the invite code of the seller's role, which makes this sale count
        // for the seller's team.
        ShopWorld.sale(ShopWorld.member(Mall.store().inviteCode(Mall.server().role(rid)), "团员丙"));

        View profile = ShopWorld.profile(world).getView();
        profile.findViewById(R.id.tvMyAccount).performClick();
        MyShoppingAccountActivity account = AppRun.waitFor(MyShoppingAccountActivity.class, 5000);
        // Waiting for 绑定收款账号 makes sure the account screen has loaded before its figures are read.
        Mall.waitText(account, "绑定收款账号");
        // The expected figures relate as 99.00, one tenth of it (9.90) and one hundredth of it
        // (0.99).
        assertEquals("99.00", ShopWorld.text(account.getWindow().getDecorView(), R.id.tv_total_sales).toString());
        assertEquals("9.90", ShopWorld.text(account.getWindow().getDecorView(), R.id.tv_total_profit_pre).toString());
        assertEquals("0.99", ShopWorld.text(account.getWindow().getDecorView(), R.id.tv_total_salary).toString());

        account.findViewById(R.id.ll_commission_detail).performClick();
        CommissionDetailActivity commission = AppRun.waitFor(CommissionDetailActivity.class, 5000);
        // The commission bill lists the goods sold, 檀香线香.
        Mall.waitText(commission, "檀香线香");
        account.findViewById(R.id.ll_team_income).performClick();
        TeamIncomeBonusDetailActivity bonus = AppRun.waitFor(TeamIncomeBonusDetailActivity.class, 5000);
        // The team bonus bill shows the same 0.99 as tv_total_salary.
        Mall.waitText(bonus, "0.99");
    }
}
