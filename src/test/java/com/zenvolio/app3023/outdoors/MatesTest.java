/*
 * Robolectric tests of meet-ups driven from the outdoors hub, which hub() reaches from the user's
 * world screen through the 活动 tab's banner. One test publishes a meet-up, then lists, opens, edits
 * and deletes it, checking each step in OutdoorsStore. Another works on someone else's meet-up: it
 * praises it, opens the leader's profile, joins with a stored contact and follows the page's link
 * to the sign-up list. A third checks that the cost type must be picked again after switching
 * between the party-size options. The meet-up pages are WebViews, so their actions are simulated
 * with Trail.h5 calls, which must follow "getH5Info".
 */
package com.zenvolio.app3023.outdoors;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.view.View;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityActivitiyerListActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityJoinActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.activity.TagsSelectActivity;
import com.zenvolio.app.module.outdoors.activity.TogetherPublishActivity;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app.module.outdoors.fragment.MateListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.contacts.activity.RemarkActivity;
import com.zenvolio.stub.server.store.OutdoorsStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meet-ups (约伴): published from the hub, listed, opened, edited from their page, deleted. */
public class MatesTest extends AppTest {

    /** The member's 户外 world, its 活动 banner to the hub, the hub's 约伴 page. */
    static OutdoorsActivity hub(SignUp user) throws Exception {
        // Opens the user's world screen, switches to 活动 and taps the 约伴出行 banner in
        // EventListFragment's rows; it returns the hub once its load finishes, within 5000 ms.
        IndexActivity world = Trail.world(user.index);
        Trail.tab(world, "活动");
        Trail.banner(Trail.rows(Trail.page(world, EventListFragment.class).getView()), "约伴出行");
        OutdoorsActivity hub = AppRun.waitFor(OutdoorsActivity.class, 5000);
        Trail.loaded();
        return hub;
    }

    /**
     * Publishing is checked field by field through the toasts, then the meet-up is followed
     * through the list, the page, an edit and a delete, each confirmed in OutdoorsStore.
     */
    @Test
    public void publishListEditAndDelete() throws Exception {
        SignUp user = Trail.member();
        OutdoorsActivity hub = hub(user);
        hub.findViewById(R.id.rightIcon).performClick();
        TogetherPublishActivity form = AppRun.waitFor(TogetherPublishActivity.class, 3000);
        // System.nanoTime() % 10000 adds a suffix of up to four digits, so the list row can be
        // found by a title that earlier meet-ups are unlikely to share.
        String title = "周末骑行" + System.nanoTime() % 10000;
        form.findViewById(R.id.rightTextView).performClick();
        // With nothing filled in, the interest tags are the first thing asked for.
        assertEquals("请选择兴趣点", Trail.toast());
        form.findViewById(R.id.tagsPanel).performClick();
        TagsSelectActivity tags = AppRun.waitFor(TagsSelectActivity.class, 3000);
        Trail.click(tags.findViewById(R.id.tagsView), "骑行");
        tags.findViewById(R.id.rightTextView).performClick();
        Trail.result(form, tags);
        ((EditText) form.findViewById(R.id.input_event_name)).setText(title);
        form.findViewById(R.id.click_event_time).performClick();
        // The time picker takes two dialog steps: 下一步, then 确定.
        Trail.dialog("下一步");
        Trail.dialog("确定");
        ((EditText) form.findViewById(R.id.event_location)).setText("九溪");
        form.findViewById(R.id.rightTextView).performClick();
        // With tags, name, time and place set, the theme image is the only field still missing.
        assertEquals("请选择主题图片", Trail.toast());
        form.findViewById(R.id.iamge_show).performClick();
        Trail.pickImage(form, 0xff44aa66);
        form.findViewById(R.id.rightTextView).performClick();
        Trail.untilToast("发布约伴成功");
        // The first MATE act in the store is taken as the one just published.
        OutdoorsStore.Act mate = Trail.outdoors().acts(OutdoorsStore.MATE).get(0);
        assertEquals(title, mate.str("title"));
        assertEquals("骑行", mate.str("tags"));
        // The poster must be an uploaded URL, not a local path; the message shows the value on
        // failure.
        assertTrue(mate.str("poster"), mate.str("poster").startsWith("http"));

        // the hub's 约伴 page lists it; its row opens the meet-up's page
        ListView rows = Trail.pulled(Trail.page(hub, MateListFragment.class).getView());
        Trail.item(rows, title);
        OutdoorsDetailActivity page = AppRun.waitFor(OutdoorsDetailActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pid=mate&aid=" + mate.id));
        // page_type 1 is used with meet-up info here, as opposed to 2 for the official activities
        // in JoinTest.
        Trail.h5(web, "getH5Info", "{\"page_type\":1,\"activityInfo\":" + Trail.info(mate) + "}");

        // its own leader edits it from the page's edit icon
        page.findViewById(R.id.rightIcon).performClick();
        TogetherPublishActivity edit = AppRun.waitFor(TogetherPublishActivity.class, 3000);
        // The edit form opens filled with the meet-up's current title.
        assertEquals(title, ((TextView) edit.findViewById(R.id.input_event_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.input_event_name)).setText(title + "改");
        edit.findViewById(R.id.rightTextView).performClick();
        // Polls the store object itself until it holds the changed title, for up to 10000 ms.
        Trail.until(10000, () -> (title + "改").equals(mate.str("title")));
        // The place was not touched during the edit, so it must come through unchanged.
        assertEquals("九溪", mate.str("address"));

        // and deletes it from the page
        Trail.h5(web, "h5Delete", "");
        Trail.dialog("确定");
        // Deletion is confirmed in a dialog, then checked by the store no longer finding the id.
        Trail.until(10000, () -> Trail.outdoors().act(mate.id) == null);
    }

    /**
     * Someone else's meet-up: praised in the list, its leader's profile (with a remark) from the
     * avatar, joined from its page, then the page's link to the sign-up list.
     */
    @Test
    public void praiseProfileJoinAndMembers() throws Exception {
        SignUp user = Trail.member();
        String title = "灵隐晨走" + System.nanoTime() % 10000;
        // A meet-up led by another user, so the current user can praise and join it.
        OutdoorsStore.Act mate = Trail.othersMate(title, "山友阿青");
        // A contact stored beforehand for the current user; the contact list offers it later, so
        // no add form is needed.
        OutdoorsStore.Contact kept = Trail.outdoors().newContact(AppApplication.getUserId());
        kept.nickName = "小满";
        kept.mobile = "13611112222";
        kept.sex = 1;
        OutdoorsActivity hub = hub(user);
        ListView rows = Trail.pulled(Trail.page(hub, MateListFragment.class).getView());
        // Takes the row view itself, so its praise button and avatar can be tapped.
        View row = Trail.row(rows, title);
        row.findViewById(R.id.tvDigg).performClick();
        Trail.untilToast("点赞成功");
        // The first praise stored under "mate_" plus the meet-up id must be the user's role id;
        // the cast unboxes it for assertEquals on longs.
        assertEquals(AppApplication.getUserRole(3100).getId(), (long) Trail.outdoors().praisesOf("mate_" + mate.id).get(0));

        row.findViewById(R.id.avatar).performClick();
        PersonalProfileActivity profile = AppRun.waitFor(PersonalProfileActivity.class, 3000);
        // The profile shows 修改备注 only once its load is done, so the test waits for that text
        // before tapping.
        Trail.waitText(profile, "修改备注", 3000);
        profile.findViewById(R.id.rightTextView).performClick();
        RemarkActivity remark = AppRun.waitFor(RemarkActivity.class, 3000);
        ((EditText) remark.findViewById(R.id.etText)).setText("阿青领队");
        remark.findViewById(R.id.rightTextView).performClick();
        Trail.until(5000, () -> remark.isFinishing());
        Trail.result(profile, remark);
        // The remark returned from RemarkActivity is shown on the profile.
        Trail.waitText(profile, "阿青领队", 2000);

        Trail.item(rows, title);
        OutdoorsDetailActivity page = AppRun.waitFor(OutdoorsDetailActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        Trail.h5(web, "getH5Info", "{\"page_type\":1,\"activityInfo\":" + Trail.info(mate) + "}");
        Trail.h5(web, "enroll", "");
        ActivityJoinActivity join = AppRun.waitFor(ActivityJoinActivity.class, 3000);
        join.findViewById(R.id.ll_select_member).performClick();
        ActivityContactActivity contacts = AppRun.waitFor(ActivityContactActivity.class, 3000);
        Trail.loaded();
        // Ticks the stored contact; it shows only after the list has loaded.
        Trail.item(Trail.layout((ListView) contacts.findViewById(R.id.lv_members)), "小满"); // one kept earlier
        contacts.findViewById(R.id.btn_submit).performClick();
        Trail.result(join, contacts);
        join.findViewById(R.id.btn_submit).performClick();
        // A meet-up sign-up closes the join form itself, with no order step.
        Trail.until(10000, () -> join.isFinishing());
        assertEquals("小满", Trail.outdoors().joinsOf(OutdoorsStore.MATE, mate.id).get(0).name);

        // the page's link to who has signed up
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://_links.example/aid/19?actId=" + mate.id + "&activityType=3&iid=3100");
        ActivityActivitiyerListActivity members = AppRun.waitFor(ActivityActivitiyerListActivity.class, 3000);
        Trail.waitText(members, "小满", 3000);
        // Dumps the whole window's views to text, to check that the sign-up's phone number is
        // shown.
        assertTrue(AppRun.dump(members.getWindow().getDecorView()).contains("13611112222"));
    }

    /** 他请 (his), then 多人 (which drops it) and 两人 again: publishing asks for a cost type first. */
    @Test
    public void droppedCostTypeIsAskedFor() throws Exception {
        // Fills every required field as in the publish test, so only the cost type can stop this
        // publish.
        SignUp user = Trail.member();
        OutdoorsActivity hub = hub(user);
        hub.findViewById(R.id.rightIcon).performClick();
        TogetherPublishActivity form = AppRun.waitFor(TogetherPublishActivity.class, 3000);
        form.findViewById(R.id.tagsPanel).performClick();
        TagsSelectActivity tags = AppRun.waitFor(TagsSelectActivity.class, 3000);
        Trail.click(tags.findViewById(R.id.tagsView), "骑行");
        tags.findViewById(R.id.rightTextView).performClick();
        Trail.result(form, tags);
        ((EditText) form.findViewById(R.id.input_event_name)).setText("周末骑行");
        form.findViewById(R.id.click_event_time).performClick();
        Trail.dialog("下一步");
        Trail.dialog("确定");
        ((EditText) form.findViewById(R.id.event_location)).setText("九溪");
        form.findViewById(R.id.iamge_show).performClick();
        Trail.pickImage(form, 0xff44aa66);
        form.findViewById(R.id.publish_icon_his).performClick();
        // After 他请 is picked, tapping 多人 then 两人 leaves no cost type picked, so submitting asks
        // for one.
        form.findViewById(R.id.publish_icon_people).performClick();
        form.findViewById(R.id.publish_icon_two).performClick();
        form.findViewById(R.id.rightTextView).performClick();
        assertEquals("请选择费用方式", Trail.toast());
        // Picking AA restores a cost type, and the same form then publishes.
        form.findViewById(R.id.publish_icon_aa).performClick();
        form.findViewById(R.id.rightTextView).performClick();
        Trail.untilToast("发布约伴成功");
    }
}
