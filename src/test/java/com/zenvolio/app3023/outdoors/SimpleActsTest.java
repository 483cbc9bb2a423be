/*
 * Publishes a simple activity through the module page's form and its sub-screens for time, tags,
 * details and an image, then checks what the store saved. It then opens the activity from the
 * module list, lowers its cost through the edit form and deletes it through the page's JS bridge.
 * Each child screen's result is passed back with `Trail.result` before the parent screen goes on,
 * so the order of those calls follows the screens' order. The second test checks the cost field on
 * its own: a third decimal is refused, and a bare "." is rejected on submit.
 */
package com.zenvolio.app3023.outdoors;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.outdoors.activity.ArticleWriteActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.ModulePageActivity;
import com.zenvolio.app.module.outdoors.activity.NoteWordsWriteActivity;
import com.zenvolio.app.module.outdoors.activity.PublishSimpleActActivity;
import com.zenvolio.app.module.outdoors.activity.TagsSelectActivity;
import com.zenvolio.app.module.outdoors.fragment.ActivityListFragment;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.OutdoorsStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Simple activities (同城): published from the module's own page, listed, opened, edited, deleted. */
public class SimpleActsTest extends AppTest {

    @Test
    public void publishListEditAndDelete() throws Exception {
        // A member is signed up first, since the module page lets only roles in the world publish.
        SignUp user = Trail.member();
        IndexActivity world = Trail.world(user.index);
        Trail.tab(world, "活动");
        Trail.banner(Trail.pulled(Trail.page(world, EventListFragment.class).getView()), "同城活动");
        ModulePageActivity module = AppRun.waitFor(ModulePageActivity.class, 5000);
        Trail.run(1500);
        module.findViewById(R.id.rightIcon).performClick(); // the world lets its roles publish
        PublishSimpleActActivity form = AppRun.waitFor(PublishSimpleActActivity.class, 3000);
        // `nanoTime % 10000` adds a suffix from 0 to 9999, so a run finds its own row even if
        // earlier activities share the base title.
        String title = "周五读书会" + System.nanoTime() % 10000;
        ((EditText) form.findViewById(R.id.input_event_name)).setText(title);
        ((EditText) form.findViewById(R.id.input_event_cost)).setText("30");
        // The time picker is a two-step dialog: 下一步 moves to the second step, and 确定 confirms it.
        form.findViewById(R.id.click_event_time).performClick();
        Trail.dialog("下一步");
        Trail.dialog("确定");
        ((EditText) form.findViewById(R.id.event_location)).setText("晓风书屋");
        form.findViewById(R.id.tagsPanel).performClick();
        TagsSelectActivity tags = AppRun.waitFor(TagsSelectActivity.class, 3000);
        Trail.click(tags.findViewById(R.id.tagsView), "聚会");
        tags.findViewById(R.id.rightTextView).performClick();
        // The chosen tag must reach the form before it is submitted.
        Trail.result(form, tags);
        form.findViewById(R.id.rightTextView).performClick();
        // The first submit has no details yet, so it is refused with the prompt to add them, which
        // shows that details are required.
        assertEquals("请添加活动详情", Trail.toast());
        form.findViewById(R.id.event_details).performClick();
        ArticleWriteActivity details = AppRun.waitFor(ArticleWriteActivity.class, 3000);
        RecyclerView items = Trail.layout((RecyclerView) details.findViewById(R.id.recyclerView));
        // The add-words button sits in the last item of the article editor's list.
        items.getChildAt(items.getChildCount() - 1).findViewById(R.id.addWordsTv).performClick();
        NoteWordsWriteActivity words = AppRun.waitFor(NoteWordsWriteActivity.class, 3000);
        ((EditText) words.findViewById(R.id.editText)).setText("一起读《山居笔记》。");
        words.findViewById(R.id.rightTextView).performClick();
        Trail.result(details, words);
        details.findViewById(R.id.rightTextView).performClick();
        // Gives the details screen time to finish before its result is passed to the form.
        Trail.run(500);
        Trail.result(form, details);
        form.findViewById(R.id.image_show).performClick();
        // Feeds the form an image of one colour for its image slot.
        Trail.pickImage(form, 0xffaa5500);
        form.findViewById(R.id.rightTextView).performClick();
        Trail.untilToast("发布活动成功");
        // Takes the first simple activity in the store as the new one, so the store must hold no
        // other simple activity ahead of it.
        OutdoorsStore.Act act = Trail.outdoors().acts(OutdoorsStore.SIMPLE).get(0);
        assertEquals(title, act.str("title"));
        // The cost typed as "30" is stored as 30.0.
        assertEquals(30.0, act.price(), 0.001);
        // The intro is also the failure message, so a failed check shows what was saved.
        assertTrue(act.str("introduce"), act.str("introduce").contains("山居笔记"));

        // the module page's list; the row's page (pid=sact); its leader edits, then deletes it
        Trail.result(module, form);
        ListView rows = Trail.pulled(Trail.page(module, ActivityListFragment.class).getView());
        Trail.item(rows, title);
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The row opens the H5 page for a simple activity (`pid=sact`) with this activity's id.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pid=sact&aid=" + act.id));
        // The page is given its activity info before the edit and delete actions are used.
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + Trail.info(act) + "}");
        page.findViewById(R.id.rightIcon).performClick();
        PublishSimpleActActivity edit = AppRun.waitFor(PublishSimpleActActivity.class, 3000);
        assertEquals(title, ((TextView) edit.findViewById(R.id.input_event_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.input_event_cost)).setText("0");
        edit.findViewById(R.id.rightTextView).performClick();
        // The save completes asynchronously, so the test polls the activity until its price reads
        // 0.
        Trail.until(10000, () -> act.price() == 0.0);
        // The address was not edited, so it must survive the save unchanged.
        assertEquals("晓风书屋", act.str("address"));

        Trail.h5(web, "h5Delete", "");
        Trail.dialog("确定");
        // Deleting a simple activity removes it from the store, and its page then finishes, unlike
        // an official activity's page.
        Trail.until(10000, () -> Trail.outdoors().act(act.id) == null);
        assertTrue(page.isFinishing());
    }

    /** A digit typed after two decimals of the cost is dropped; a lone "." as cost is asked again. */
    @Test
    public void oddCostIsAskedAgain() throws Exception {
        SignUp user = Trail.member();
        IndexActivity world = Trail.world(user.index);
        Trail.tab(world, "活动");
        Trail.banner(Trail.pulled(Trail.page(world, EventListFragment.class).getView()), "同城活动");
        ModulePageActivity module = AppRun.waitFor(ModulePageActivity.class, 5000);
        module.findViewById(R.id.rightIcon).performClick();
        PublishSimpleActActivity form = AppRun.waitFor(PublishSimpleActActivity.class, 3000);
        ((EditText) form.findViewById(R.id.input_event_name)).setText("周五读书会");
        EditText cost = (EditText) form.findViewById(R.id.input_event_cost);
        cost.setText("12.55");
        cost.append("5");
        // The append of a third decimal digit is dropped, leaving the value at two decimals.
        assertEquals("12.55", cost.getText().toString());
        cost.setText(".");
        form.findViewById(R.id.rightTextView).performClick();
        // A lone "." does not count as a cost, so submit asks for the cost again.
        assertEquals("请输入活动费用", Trail.toast());
    }
}
