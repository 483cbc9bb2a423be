/*
 * Walks the 户外 world's official activities through its list tab, hub filter, H5 page, sign-up form
 * and the global search's hot rows. Activity ids in the stub outdoors store, such as 4001 and
 * 4003, tie the on-screen rows to the H5 URLs checked. The guest is the user throughout. Because
 * the server remembers the guest's last role, an @After step points it back at its role in app
 * 3023 after every test.
 */
package com.zenvolio.app3023.outdoors;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvolio.app.activity.IndexActivity;
import android.widget.EditText;

import com.zenvolio.app.module.outdoors.activity.ActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.ActivityJoinActivity;
import com.zenvolio.app.module.outdoors.activity.AddActivityContactActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;

import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The official activities of the 户外 world: the channel's list, the hub's filter, the H5 page. */
public class EventsTest extends AppTest {

    /** The guest's 户外 visit is remembered by the server (its last role); later tests start at home. */
    @After
    public void guestBackHome() throws Exception {
        // Does nothing when the guest holds no role in 3023, so the last-used role then stays as
        // the test left it.
        Store store = Trail.store();
        Role home = store.roleOf(Store.GUEST_UID, 3023);
        if (home != null) {
            store.guest().lastUsedRoleId = home.id;
        }
    }

    @Test
    public void listFilterAndPage() throws Exception {
        IndexActivity world = Trail.world(AppRun.index());
        Trail.tab(world, "活动");
        // Takes the event list fragment's rows once the list has been pulled to load.
        ListView rows = Trail.pulled(Trail.page(world, EventListFragment.class).getView());
        // The dump is the text of all rows; it doubles as the failure message in the checks below.
        String shown = AppRun.dump(rows);
        // coming first, with the price, the days and the tags the server holds
        assertTrue(shown, shown.indexOf("周末钱塘江骑行") < shown.indexOf("西湖夜徒步"));
        assertTrue(shown, shown.contains("120元/人") && shown.contains("#登山") && shown.contains("免费"));

        // the banner's action opens the outdoor hub (aid 28); its 活动 page filters by type
        Trail.banner(rows, "约伴出行");
        OutdoorsActivity hub = AppRun.waitFor(OutdoorsActivity.class, 5000);
        // Gives the hub time to load its pages before its 活动 tab is chosen.
        Trail.run(1500);
        Trail.tab(hub, "活动");
        hub.findViewById(R.id.rightIcon).performClick();
        // The filter menu is a PopupWindow, so it is fetched from the application shadow's latest
        // popup, not from the view tree.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = filter.getContentView();
        ListView groups = (ListView) menu.findViewById(R.id.filter_list);
        Trail.layout(groups);
        Trail.item(groups, "#骑行");
        Trail.click(menu, "确定");
        ListView hubRows = Trail.rows(Trail.page(hub, EventListFragment.class).getView());
        // Waits up to 8 s for the tea-hill activity, which lacks the #骑行 tag, to leave the
        // filtered list. The riding row must then still be there.
        Trail.waitGone(hubRows, "龙井茶山穿越", 8000);
        Trail.waitText(hubRows, "周末钱塘江骑行", 1000);

        // a row opens the activity's H5 page
        Trail.item(hubRows, "周末钱塘江骑行");
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The H5 URL carries the activity's id, 4003 for this row.
        assertTrue(url, url.contains("pid=act&aid=4003"));
    }

    /**
     * The guest browses but may not sign anyone up: the server refuses the new contact, the app
     * shows why and stays on the form; nothing is kept.
     */
    @Test
    public void guestIsRefusedAtSignUp() throws Exception {
        IndexActivity world = Trail.world(AppRun.index());
        Trail.tab(world, "活动");
        Trail.item(Trail.pulled(Trail.page(world, EventListFragment.class).getView()), "西湖夜徒步");
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Calls the page's getH5Info bridge the way the H5 page would, with page_type 2 and
        // activity 4001's info, then calls enroll to open the sign-up form.
        Trail.h5(web, "getH5Info", "{\"page_type\":2,\"activityInfo\":" + Trail.info(Trail.outdoors().act(4001)) + "}");
        Trail.h5(web, "enroll", "");
        ActivityJoinActivity join = AppRun.waitFor(ActivityJoinActivity.class, 3000);
        join.findViewById(R.id.ll_select_member).performClick();
        ActivityContactActivity contacts = AppRun.waitFor(ActivityContactActivity.class, 3000);
        Trail.run(800);
        // Submitting with no contact selected is refused by the app before any request.
        contacts.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择联系人", Trail.toast());
        contacts.findViewById(R.id.tv_add_members).performClick();
        AddActivityContactActivity add = AppRun.waitFor(AddActivityContactActivity.class, 3000);
        ((EditText) add.findViewById(R.id.et_name)).setText("路人");
        add.findViewById(R.id.rightTextView).performClick();
        // A name alone is refused for lacking a phone number; a phone number is added before the
        // second save.
        assertEquals("手机号码不能为空", Trail.toast());
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13900000000");
        add.findViewById(R.id.rightTextView).performClick();
        // With a name and phone the request reaches the server, which refuses the guest; the app
        // shows the login toast.
        Trail.untilToast("请先登录");
        // The add screen stays open, and the store holds no contact for the guest.
        assertFalse(add.isFinishing());
        assertTrue(Trail.outdoors().contactsOf(Store.GUEST_UID).isEmpty());
    }

    /** The global search's 热门推荐 rows open what they name: an activity's page, a travel note's page. */
    @Test
    public void hotRecommendationRowsOpenTheirPages() throws Exception {
        // A four-digit nanoTime suffix, 0 to 9999, keeps the note's title distinct from others in
        // the store.
        String title = "九溪游记" + System.nanoTime() % 10000;
        Store store = Trail.store();
        // The note is written by a new user's role in app 3100, so it is not the guest's own.
        OutdoorsStore.Note note = Trail.outdoors().newNote(store.createRole(store.createUser("n" + System.nanoTime(), "pw"), 3100, "溪边老陈", 1, null));
        note.title = title;
        // Empty description and image, so the row's visible text comes only from the title.
        note.desc = "";
        note.image = "";
        IndexActivity index = AppRun.index();
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(2).performClick();
        Trail.loaded();
        RecyclerView hot = (RecyclerView) index.findViewById(R.id.recyclerView);
        hotRow(hot, "周末钱塘江骑行").findViewById(R.id.recommend_img).performClick();
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().contains("pid=act&aid=4003"));
        // Finishing the activity page first means the next waitFor returns the note's detail
        // screen.
        page.finish();
        hotRow(hot, title).findViewById(R.id.recommend_img).performClick();
        OutdoorsDetailActivity detail = AppRun.waitFor(OutdoorsDetailActivity.class, 3000);
        String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        // The detail URL carries the note's own id, so the row opened this note.
        assertTrue(url, url.contains("pid=note&aid=" + note.noteId));
    }

    /** The hot row titled title, scrolled into the (horizontal) list. */
    private static View hotRow(RecyclerView hot, String title) throws Exception {
        // Scrolls to each position in turn and lays out the list, because only rows on screen
        // exist as child views. The first child whose text contains the title is returned.
        for (int i = 0; i < hot.getAdapter().getItemCount(); i++) {
            hot.scrollToPosition(i);
            Trail.layout(hot);
            for (int c = 0; c < hot.getChildCount(); c++) {
                if (Trail.text(hot.getChildAt(c), title) != null) {
                    return hot.getChildAt(c);
                }
            }
        }
        // No position showed the title, so the error includes the list's dump.
        throw new AssertionError("no hot row " + title + " in\n" + AppRun.dump(hot));
    }
}
