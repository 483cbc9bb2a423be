package com.zenvolio.app3023.outdoors;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OrderDetailActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.stub.server.store.CoreUiStore;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the H5 pages ask of the app through the JS bridge: paying a sign-up fee, chat, share, comments. */
public class PageBridgeTest extends AppTest {

    @After
    public void weChatGone() {
        WXAPIFactory.answerForTest(null, null);
    }

    /**
     * A paid sign-up still unpaid: the page's 缴费 (payfor) opens the fee screen, which lists it; a payment
     * cancelled in WeChat leaves it unpaid, a paid one is reported and ends the screen.
     */
    @Test
    public void signUpFeePaidFromThePage() throws Exception {
        OutdoorsStore.Join kept = unpaidSignUp();
        OrderDetailActivity fee = AppRun.waitFor(OrderDetailActivity.class, 3000);
        Trail.waitText(fee, "报名人员：茶客", 5000);
        Trail.waitText(fee, "￥120", 1000);
        fee.findViewById(R.id.pay_weixin).performClick();
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        fee.findViewById(R.id.okBtn).performClick();
        Trail.opened(WXPayEntryActivity.class, 5000);
        assertEquals("支付已取消", Trail.toast());
        assertFalse(kept.paid);
        assertFalse(fee.isFinishing());

        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        fee.findViewById(R.id.okBtn).performClick();
        Trail.opened(WXPayEntryActivity.class, 5000);
        Trail.untilToast("报名活动成功!");
        assertTrue(kept.paid);
        assertTrue(fee.isFinishing());
        assertTrue(shadowOf(fee).getResultIntent().getBooleanExtra("paySuccess", false));
    }

    /** The fee screen by Alipay: the SDK answers 4000 (not paid), the sign-up stays unpaid. */
    @Test
    public void signUpFeeByAlipayStaysUnpaid() throws Exception {
        OutdoorsStore.Join kept = unpaidSignUp();
        OrderDetailActivity fee = AppRun.waitFor(OrderDetailActivity.class, 3000);
        Trail.waitText(fee, "￥120", 5000);
        fee.findViewById(R.id.pay_ali).performClick();
        fee.findViewById(R.id.okBtn).performClick();
        Trail.untilToast("支付失败");
        assertFalse(kept.paid);
        assertFalse(fee.isFinishing());
    }

    /**
     * An official activity's page (pid=act): its share panel, 收藏 and its undoing kept by the
     * server, a chat with its leader, and 删除, which an official activity's page does not do.
     */
    @Test
    public void officialPageShareCollectChatDelete() throws Exception {
        EventInfoActivity page = memberOnPage("茶山", "龙井茶山穿越");
        WebView web = (WebView) page.findViewById(R.id.webView);
        OutdoorsStore.Act act = Trail.outdoors().act(4002);
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + Trail.info(act) + "}");
        Trail.h5(web, "sharePanel", "");
        View panel = Trail.dialogView();
        assertTrue(Trail.text(panel, "发送给朋友") != null && Trail.text(panel, "收藏") == null);
        ShadowDialog.getLatestDialog().dismiss();

        long rid = Trail.store().roleOf(AppApplication.getUserId(), 3023).id; // the caller's base role keeps it
        CoreUiStore core = CoreUiStore.of(Trail.store());
        Trail.h5(web, "h5Collect", "");
        Trail.untilToast("已保存到我的收藏");
        assertTrue(core.collectByKey(rid, "card_9_4002").content.contains("龙井茶山穿越"));
        Trail.h5(web, "h5CancelCollect", "");
        Trail.untilToast("收藏已取消");
        assertNull(core.collectByKey(rid, "card_9_4002"));

        User other = Trail.store().createUser("m" + System.nanoTime(), "pw"); // one of the page's members
        Role member = Trail.store().createRole(other, 3100, "同行者", 1, null);
        Trail.h5(web, "createP2PTalk", "{\"user\":{\"nick_name\":\"同行者\",\"uid\":" + other.id
                + ",\"rid\":" + member.id + ",\"iid\":3100,\"iname\":\"户外\"}}");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        Trail.h5(web, "h5Delete", "");
        Trail.dialog("确定");
        Trail.run(300);
        assertFalse(page.isFinishing());
        assertNotNull(Trail.outdoors().act(4002));
    }

    /** A new user on an activity's page (found by search), joined to the 户外 world from it. */
    private static EventInfoActivity memberOnPage(String word, String title) throws Exception {
        SignUp user = SignUp.newUser();
        Trail.item(Trail.search(user.index, word), title);
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        Trail.h5((WebView) page.findViewById(R.id.webView), "joinInterest", "{\"iid\":3100}");
        Trail.until(5000, () -> AppApplication.getUserRole(3100) != null);
        return page;
    }

    /**
     * A paid sign-up still unpaid (as the enrolment of JoinTest leaves it when the user leaves the
     * order confirmation); the page's 缴费 (payfor) opens the fee screen.
     */
    private static OutdoorsStore.Join unpaidSignUp() throws Exception {
        EventInfoActivity page = memberOnPage("茶山", "龙井茶山穿越");
        long rid = AppApplication.getUserRole(3100).getId();
        OutdoorsStore.Act act = Trail.outdoors().act(4002);
        OutdoorsStore.Join kept = Trail.outdoors().newJoin(OutdoorsStore.OFFICIAL, 4002, Trail.store().role(rid));
        kept.name = "茶客";
        kept.phone = "13500006666";
        kept.price = act.price();
        kept.keys = "join-" + System.nanoTime();
        Trail.h5((WebView) page.findViewById(R.id.webView), "payfor", "{\"rid\":" + rid + ",\"gid\":4002,\"cid\":\"\",\"sayhi\":0}");
        return kept;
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
