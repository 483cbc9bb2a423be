/*
 * Robolectric tests that drive signing up for an activity through the app's screens and then check
 * what the server store kept. Every flow follows the same path. A search result opens
 * EventInfoActivity, and its WebView is sent "getH5Info" with the activity's info before "enroll"
 * opens ActivityJoinActivity. People are chosen or added through ActivityContactActivity and
 * AddActivityContactActivity, and each screen's result is handed back with Trail.result.
 * Assertions read joins from Trail.outdoors() and orders from BaseStore, taking the newest entries
 * at the end of each list as the ones just made.
 */
package com.zenvolio.app3023.outdoors;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.ActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityJoinActivity;
import com.zenvolio.app.module.outdoors.activity.AddActivityContactActivity;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.JoinedActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityContact;
import com.zenvolio.app.module.outdoors.bean.CalendarDay;
import com.zenvolio.app.view.common.MonthView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up for an official activity: found by search, its page's enrol button, the contacts. */
public class JoinTest extends AppTest {

    /**
     * A free activity from search to sign-up and back out again: the empty form is refused, a new
     * contact is added and ticked, the join is stored, and the page's cancel flow marks that same
     * join as cancelled.
     */
    @Test
    public void newUserFindsEventAndSignsUpWithNewContact() throws Exception {
        SignUp user = SignUp.newUser();
        // Searches from the new user's index screen; the returned view is the result list, and
        // tapping the titled row opens the activity page.
        ListView results = (ListView) Trail.search(user.index, "夜徒步");
        Trail.item(results, "西湖夜徒步");
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The page's URL must name activity 4001, so the WebView was pointed at this activity
        // before any H5 call is simulated.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pid=act&aid=4001"));
        OutdoorsStore.Act act = Trail.outdoors().act(4001);
        // The page info has to be sent before "enroll", because the join form is built from it;
        // the enrol helper keeps the same order.
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + Trail.info(act) + "}");
        Trail.h5(web, "enroll", "");

        ActivityJoinActivity join = AppRun.waitFor(ActivityJoinActivity.class, 3000);
        // Trail.until polls for up to 5000 ms until the role lookup stops returning null; the
        // assertion that follows makes a timeout fail here instead of later at the rid check.
        Trail.until(5000, () -> AppApplication.getCurrentUserRole(3100) != null); // the world's role is made meanwhile
        assertNotNull(AppApplication.getCurrentUserRole(3100));
        join.findViewById(R.id.btn_submit).performClick();
        // Submitting with no one picked yields only this toast, and the join form stays open.
        assertEquals("请选择参加联系人", Trail.toast());
        join.findViewById(R.id.ll_select_member).performClick();
        ActivityContactActivity contacts = AppRun.waitFor(ActivityContactActivity.class, 3000);
        // Waits for the contact list's load to finish before tapping 添加.
        Trail.loaded();
        contacts.findViewById(R.id.tv_add_members).performClick();
        AddActivityContactActivity add = AppRun.waitFor(AddActivityContactActivity.class, 3000);
        ((EditText) add.findViewById(R.id.et_name)).setText("林夕");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13912345678");
        add.findViewById(R.id.womanRdt).performClick();
        // The form's right title button saves the contact; the wait on isFinishing covers the
        // round trip to the store, for up to 10000 ms.
        add.findViewById(R.id.rightTextView).performClick();
        Trail.until(10000, () -> add.isFinishing());
        // Delivers the add form's result to the contact list so the new row appears; without it
        // the list would not show "林夕".
        Trail.result(contacts, add);
        ListView rows = Trail.layout((ListView) contacts.findViewById(R.id.lv_members));
        Trail.item(rows, "林夕");
        // Lays the list out again after the tick, so the checked state is in place before
        // submitting.
        Trail.layout(rows);
        contacts.findViewById(R.id.btn_submit).performClick();
        // Hands the ticked contacts back to the join form, which then shows the name in
        // tv_activity_contact.
        Trail.result(join, contacts);
        assertEquals("林夕", ((TextView) join.findViewById(R.id.tv_activity_contact)).getText().toString());

        join.findViewById(R.id.btn_submit).performClick();
        // A free sign-up closes the join form itself once the store accepts it, with no order
        // screen in between.
        Trail.until(10000, () -> join.isFinishing());
        List<OutdoorsStore.Join> joins = Trail.outdoors().joinsOf(OutdoorsStore.OFFICIAL, 4001);
        // Joins are read in store order, and the last entry is taken as the one this submit
        // created.
        OutdoorsStore.Join kept = joins.get(joins.size() - 1);
        assertEquals("林夕", kept.name);
        assertEquals("13912345678", kept.phone);
        assertEquals(AppApplication.getCurrentUserRole(3100).getId(), kept.rid);
        // Exactly one saved contact proves the form stored "林夕" once, under the current user id.
        assertEquals(1, Trail.outdoors().contactsOf(AppApplication.getUserId()).size());
        // Passing the join form's result back to the activity page is what brings up the 报名成功
        // dialog.
        Trail.result(page, join);
        Trail.waitText(Trail.dialogView(), "报名成功", 2000);

        // the page's 取消报名: the user's own sign-ups, one picked and cancelled
        Trail.h5(web, "cancelEnroll", "");
        // "cancelEnroll" opens the list of the user's own sign-ups for this activity rather than
        // cancelling straight away.
        JoinedActivityContactActivity cancel = AppRun.waitFor(JoinedActivityContactActivity.class, 3000);
        Trail.loaded();
        cancel.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择取消的人员", Trail.toast());
        Trail.item(Trail.layout((ListView) cancel.findViewById(R.id.lv_members)), "林夕");
        cancel.findViewById(R.id.btn_submit).performClick();
        Trail.untilToast("取消成功");
        // The same store object read before is checked, so the cancel must have changed the join
        // that was kept.
        assertTrue(kept.cancelled);
        assertTrue(cancel.isFinishing());
    }

    /**
     * A weekly, paid activity: a day picked in the calendar, a meeting place picked for the
     * contact; the sign-up needs paying, so the order confirmation opens and then the order.
     */
    @Test
    public void weeklyPaidEventPicksDayAndPlaceThenOrders() throws Exception {
        // Activity 4003 is found with the word 骑行; the enrol helper returns its loaded join form.
        ActivityJoinActivity join = enrol(SignUp.newUser(), "骑行", "周末钱塘江骑行", 4003);

        // next month's first Saturday; weekdays are not offered
        join.findViewById(R.id.iv_month_right).performClick();
        MonthView month = (MonthView) join.findViewById(R.id.smv_date);
        Calendar day = Trail.shownMonth(month);
        // Walks forward from the shown month's Calendar to a Wednesday. For example, from a Monday
        // the 1st it stops on Wednesday the 3rd.
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Trail.tapDay(month, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        join.findViewById(R.id.btn_submit).performClick();
        // The Wednesday tap chose no date, so submit still asks for one.
        assertEquals("请选择参加时间", Trail.toast());
        // Keeps walking from that Wednesday to the next Saturday: from Wednesday the 3rd, three
        // days on to Saturday the 6th. That date is later checked against the stored join.
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Trail.tapDay(month, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        join.findViewById(R.id.ll_select_member).performClick();
        ActivityContactActivity contacts = AppRun.waitFor(ActivityContactActivity.class, 3000);
        Trail.loaded();
        contacts.findViewById(R.id.tv_add_members).performClick();
        AddActivityContactActivity add = AppRun.waitFor(AddActivityContactActivity.class, 3000);
        ((EditText) add.findViewById(R.id.et_name)).setText("周行");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13800001111");
        add.findViewById(R.id.manRdt).performClick();
        add.findViewById(R.id.ll_address).performClick();
        // The address picker opens as a dialog; tapping the row with this text sets the contact's
        // meeting place.
        Trail.item(Trail.layout(Trail.dialogView()), "之江路 09:30");
        add.findViewById(R.id.rightTextView).performClick();
        Trail.until(10000, () -> add.isFinishing());
        Trail.result(contacts, add);
        ListView rows = Trail.layout((ListView) contacts.findViewById(R.id.lv_members));
        Trail.item(rows, "周行");
        Trail.layout(rows);
        // The contact's row must show the picked meeting place, so the address survived the add
        // form's result.
        assertTrue(AppRun.dump(rows).contains("之江路 09:30"));
        contacts.findViewById(R.id.btn_submit).performClick();
        Trail.result(join, contacts);

        join.findViewById(R.id.btn_submit).performClick();
        // A paid activity goes to the order confirmation instead of closing the form; the join is
        // already in the store at this point.
        OutdoorsOrderConfirmActivity confirm = AppRun.waitFor(OutdoorsOrderConfirmActivity.class, 5000);
        Trail.loaded();
        assertEquals("周末钱塘江骑行", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        List<OutdoorsStore.Join> joins = Trail.outdoors().joinsOf(OutdoorsStore.OFFICIAL, 4003);
        OutdoorsStore.Join kept = joins.get(joins.size() - 1);
        // The stored period is in milliseconds, and dayOf reduces it to a day of month, so only
        // the tapped day is compared, not the month.
        assertEquals(day.get(Calendar.DAY_OF_MONTH), dayOf(kept.period));
        confirm.findViewById(R.id.btnOrderConfirm).performClick();
        OutdoorOrderDetailActivity order = AppRun.waitFor(OutdoorOrderDetailActivity.class, 10000);
        Trail.untilToast("支付失败"); // the Alipay stand-in: not paid
        // The order id comes from the detail screen's "id" extra, defaulting to 0, and is looked
        // up in the base store.
        BaseStore.Order held = BaseStore.of(Trail.store()).order(order.getIntent().getLongExtra("id", 0));
        // The order carries the same keys as the join, which ties the payment to this sign-up.
        assertEquals(kept.keys, held.keys);
        // One person on this activity is asserted to total 60.0, compared within 0.001 because the
        // price is a double.
        assertEquals(60.0, held.totalPrice, 0.001);
        // The payment step ended with 支付失败, so the order must stay unpaid.
        assertEquals(BaseStore.UNPAID, held.status);
    }

    /** An activity in groups: the group picked for each person on the contact form is kept with the sign-up. */
    @Test
    public void eachPersonsGroupIsKept() throws Exception {
        // Activity 4002 offers groups; each contact below picks one on the add form.
        ActivityJoinActivity join = enrol(SignUp.newUser(), "茶山", "龙井茶山穿越", 4002);
        join.findViewById(R.id.ll_select_member).performClick();
        ActivityContactActivity contacts = AppRun.waitFor(ActivityContactActivity.class, 3000);
        Trail.loaded();
        addContact(contacts, "程快", "13911110001", "快走组");
        addContact(contacts, "程慢", "13911110002", "慢行组");
        ListView rows = Trail.layout((ListView) contacts.findViewById(R.id.lv_members));
        Trail.item(rows, "程快");
        // Ticks both people, laying the list out again between the taps so the second row is in
        // place.
        Trail.item(Trail.layout(rows), "程慢");
        Trail.layout(rows);
        contacts.findViewById(R.id.btn_submit).performClick();
        Trail.result(join, contacts);

        join.findViewById(R.id.btn_submit).performClick();
        // Only the screen's opening is awaited; by then both joins exist in the store.
        AppRun.waitFor(OutdoorsOrderConfirmActivity.class, 5000); // a paid activity: its order to confirm
        List<OutdoorsStore.Join> joins = Trail.outdoors().joinsOf(OutdoorsStore.OFFICIAL, 4002);
        // The two newest joins are taken in the order the people were ticked: 程快 first, 程慢 second.
        OutdoorsStore.Join fast = joins.get(joins.size() - 2), slow = joins.get(joins.size() - 1);
        assertEquals("程快", fast.name);
        assertEquals("快走组", fast.groupName);
        assertEquals("程慢", slow.name);
        assertEquals("慢行组", slow.groupName);
    }

    /** An activity in groups with two meeting places: the contact form offers both pickers. */
    @Test
    public void groupIsPickedWhenThereAreTwoPlaces() throws Exception {
        // Takes activity 4002's stored info and replaces assembleInfo with two meeting places, so
        // the enrol helper can't be used: the page must be told this altered info.
        JsonObject info = new JsonParser().parse(Trail.info(Trail.outdoors().act(4002))).getAsJsonObject();
        // assembleInfo is set as a JSON string holding an array, not as a nested array.
        info.addProperty("assembleInfo", "[{\"address\":\"九溪公交站 08:00\"},{\"address\":\"龙井村口 08:30\"}]");
        Trail.item(Trail.search(SignUp.newUser().index, "茶山"), "龙井茶山穿越");
        WebView web = (WebView) AppRun.waitFor(EventInfoActivity.class, 3000).findViewById(R.id.webView);
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + info + "}");
        Trail.h5(web, "enroll", "");
        ActivityJoinActivity join = AppRun.waitFor(ActivityJoinActivity.class, 3000);
        Trail.loaded();
        join.findViewById(R.id.ll_select_member).performClick();
        // The contact list is not waited on, because the test reads the add form's own result
        // instead of a list row.
        AppRun.waitFor(ActivityContactActivity.class, 3000).findViewById(R.id.tv_add_members).performClick();
        AddActivityContactActivity add = AppRun.waitFor(AddActivityContactActivity.class, 3000);
        ((EditText) add.findViewById(R.id.et_name)).setText("程远");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13911110003");
        add.findViewById(R.id.manRdt).performClick();
        add.findViewById(R.id.ll_address).performClick();
        Trail.item(Trail.layout(Trail.dialogView()), "龙井村口 08:30");
        // With both meeting places and groups present, the form shows both pickers, and both are
        // used before saving.
        add.findViewById(R.id.ll_group).performClick();
        Trail.item(Trail.layout(Trail.dialogView()), "慢行组");
        add.findViewById(R.id.rightTextView).performClick();
        Trail.until(10000, () -> add.isFinishing());
        // Reads the contact straight from the add form's result intent, under the "contact" extra.
        ActivityContact kept = (ActivityContact) shadowOf(add).getResultIntent().getSerializableExtra("contact");
        assertEquals("龙井村口 08:30", kept.getAddress());
        assertEquals("慢行组", kept.getGroupName());
    }

    /** The contact list's 添加: the form filled, its group picked from the activity's groups. */
    private static void addContact(ActivityContactActivity contacts, String name, String phone, String group) throws Exception {
        contacts.findViewById(R.id.tv_add_members).performClick();
        AddActivityContactActivity add = AppRun.waitFor(AddActivityContactActivity.class, 3000);
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone_num)).setText(phone);
        add.findViewById(R.id.manRdt).performClick();
        add.findViewById(R.id.ll_group).performClick();
        Trail.item(Trail.layout(Trail.dialogView()), group);
        add.findViewById(R.id.rightTextView).performClick();
        Trail.until(10000, () -> add.isFinishing());
        Trail.result(contacts, add);
    }

    /**
     * Builds a CalendarDay from epoch milliseconds and returns its day field.
     */
    private static int dayOf(long millis) {
        return new CalendarDay(millis).day;
    }

    /** A new user's sign-up form of an activity found by search: its page told the activity, then its enrol button. */
    private static ActivityJoinActivity enrol(SignUp user, String word, String title, long aid) throws Exception {
        Trail.item(Trail.search(user.index, word), title);
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + Trail.info(Trail.outdoors().act(aid)) + "}");
        Trail.h5(web, "enroll", "");
        ActivityJoinActivity join = AppRun.waitFor(ActivityJoinActivity.class, 3000);
        Trail.loaded();
        return join;
    }
}
