package com.zenvolio.app3023.outdoors;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityJoinActivity;
import com.zenvolio.app.module.outdoors.activity.AddActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OrderDetailActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.stub.server.store.OutdoorsStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the H5 pages ask of the app through the JS bridge: paying a sign-up fee, chat, share, comments. */
public class PageBridgeTest extends AppTest {

    @After
    public void weChatGone() {
        WXAPIFactory.answerForTest(null, null);
    }

    /**
     * A paid sign-up left unpaid at the order confirmation; the page's 缴费 (payfor) opens the
     * fee screen, which lists it, and WeChat's answer reports the payment.
     */
    @Test
    public void signUpFeePaidFromThePage() throws Exception {
        SignUp user = SignUp.newUser();
        Trail.item(Trail.search(user.index, "茶山"), "龙井茶山穿越");
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + Trail.info(Trail.outdoors().act(4002)) + "}");
        Trail.h5(web, "enroll", "");
        ActivityJoinActivity join = AppRun.waitFor(ActivityJoinActivity.class, 3000);
        Trail.run(1000);
        join.findViewById(R.id.ll_select_member).performClick();
        ActivityContactActivity contacts = AppRun.waitFor(ActivityContactActivity.class, 3000);
        Trail.run(800);
        contacts.findViewById(R.id.tv_add_members).performClick();
        AddActivityContactActivity add = AppRun.waitFor(AddActivityContactActivity.class, 3000);
        ((EditText) add.findViewById(R.id.et_name)).setText("茶客");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13500006666");
        add.findViewById(R.id.manRdt).performClick();
        add.findViewById(R.id.ll_group).performClick();
        Trail.item(Trail.layout(Trail.dialogView()), "慢行组");
        add.findViewById(R.id.rightTextView).performClick();
        Trail.run(1000);
        Trail.result(contacts, add);
        Trail.item(Trail.layout((ListView) contacts.findViewById(R.id.lv_members)), "茶客");
        contacts.findViewById(R.id.btn_submit).performClick();
        Trail.result(join, contacts);
        join.findViewById(R.id.btn_submit).performClick();
        OutdoorsOrderConfirmActivity confirm = AppRun.waitFor(OutdoorsOrderConfirmActivity.class, 5000);
        confirm.finish(); // the user leaves without paying
        List<OutdoorsStore.Join> joins = Trail.outdoors().joinsOf(OutdoorsStore.OFFICIAL, 4002);
        OutdoorsStore.Join kept = joins.get(joins.size() - 1);
        assertFalse(kept.paid);

        long rid = AppApplication.getUserRole(3100).getId();
        Trail.h5(web, "payfor", "{\"rid\":" + rid + ",\"gid\":4002,\"cid\":\"\",\"sayhi\":0}");
        OrderDetailActivity fee = AppRun.waitFor(OrderDetailActivity.class, 3000);
        Trail.run(1500);
        Trail.waitText(fee, "报名人员：茶客", 2000);
        Trail.waitText(fee, "￥120", 1000);
        fee.findViewById(R.id.pay_weixin).performClick();
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        fee.findViewById(R.id.okBtn).performClick();
        AppRun.waitFor(WXPayEntryActivity.class, 15000);
        Trail.untilToast("报名活动成功!");
        assertTrue(kept.paid);
        assertTrue(fee.isFinishing());
        assertTrue(shadowOf(fee).getResultIntent().getBooleanExtra("paySuccess", false));
    }

    /** A meet-up's page: its comment bar, the leader's chat, the share panel. */
    @Test
    public void commentChatAndShareFromMatePage() throws Exception {
        SignUp user = Trail.member();
        String title = "湘湖徒步" + System.nanoTime() % 10000;
        OutdoorsStore.Act mate = Trail.othersMate(title, "湖边老周");
        OutdoorsDetailActivity.start(user.index, 2, String.valueOf(mate.id), title, 0); // a hot row's start
        OutdoorsDetailActivity page = AppRun.waitFor(OutdoorsDetailActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        Trail.h5(web, "getH5Info", "{\"page_type\":1,\"activityInfo\":" + Trail.info(mate) + "}");

        ((EditText) page.findViewById(R.id.etComment)).setText("算我一个");
        page.findViewById(R.id.btnSend).performClick();
        Trail.untilToast("已发送");

        Trail.h5(web, "createP2PTalk", "{\"user\":{\"nick_name\":\"湖边老周\",\"headImg\":\"\",\"label\":\"\",\"uid\":"
                + mate.leaderUid + ",\"rid\":" + mate.leaderRid + ",\"iid\":3100,\"iname\":\"户外\"}}");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("obj").contains("湖边老周"));

        Trail.h5(web, "sharePanel", "");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
    }
}
