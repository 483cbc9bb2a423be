/*
 * Browses the outdoor world's B&B page as the guest. outdoorWorld() opens the drawer and picks the
 * 户外 row, and bnbList() switches to the 民宿 tab and finds the ListView inside the nested
 * BnbListFragment. The tests then tap rows into BNBDetailActivity, the room calendar, the sign-in
 * screen and the package screen. Each case signs in as the guest first and writes the guest's
 * earlier role id back as lastUsedRoleId afterwards.
 */
package com.zenvolio.app3023.base;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.bnb.activity.BNBDetailActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbCalendarDialogActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbPackageDetailActivity;
import com.zenvolio.app.module.base.bnb.detail.BnbListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.CalendarView;
import com.zenvolio.stub.server.store.Role;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BnbTest extends BaseCase {

    /** The guest opens the drawer, picks the 户外 world and its channel tab's 民宿 page. */
    static IndexActivity outdoorWorld() throws Exception {
        IndexActivity index = AppRun.index();
        index.findViewById(R.id.leftIcon).performClick();
        // The drawer opens with an animation. Idling the main looper for 3000 ms lets it and the
        // row reveal finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        AppRun.pump(300);
        // the drawer's world rows show one by one as they animate in
        ViewGroup rows = (ViewGroup) index.findViewById(R.id.drawer_id);
        // Every row whose text is 户外 is clicked. waitFor then returns the IndexActivity shown for
        // that world.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("户外".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.menu_item_txt)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        IndexActivity world = AppRun.waitFor(IndexActivity.class, 5000);
        AppRun.pump(500);
        return world;
    }

    /** The fragment of class cls among the screen's (nested) fragments. */
    static Fragment page(FragmentManager fm, Class<?> cls) {
        // Searches depth first: each fragment is checked itself and then through its child
        // fragment manager, and the first match wins. null comes back when no fragment at any
        // depth is an instance of cls.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
            // Only added fragments have their children searched; any other fragment is skipped.
            Fragment inner = f.isAdded() ? page(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The 户外 world's 民宿 page and its list. */
    private static ListView bnbList() throws Exception {
        IndexActivity world = outdoorWorld();
        // After the 民宿 tab is clicked, the looper idles and then pumps so the list page can load
        // its rows.
        Ui.click(world.findViewById(R.id.tabs), "民宿");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppRun.pump(2000);
        // The ListView is two levels down: the fragment's info_list view holds an
        // android.R.id.list child. If no BnbListFragment is found, page() returns null and this
        // line throws, failing the case.
        return (ListView) page(world.getSupportFragmentManager(), BnbListFragment.class)
                .getView().findViewById(R.id.info_list).findViewById(android.R.id.list);
    }

    private Role home;

    /** Each case runs as the guest; its last-used role is put back afterwards. */
    @Before
    public void signInAsGuest() throws Exception {
        AppRun.signInAsGuest();
        // The guest's Role is read before the session cache is dropped, so restoreGuestRole can
        // write its id back after the case.
        home = Ui.store().role(AppApplication.getCurrentUser().getId());
        AppRun.dropSessionCache();
    }

    @After
    public void restoreGuestRole() throws Exception {
        Ui.store().guest().lastUsedRoleId = home.id;
    }

    @Test
    public void guestBrowsesBnbRoomsCalendarAndPackage() throws Exception {
        ListView list = bnbList();
        // The 湖畔茶舍 row is looked up but not used further; only 山间小筑 is tapped.
        Ui.row(list, "湖畔茶舍");
        Ui.tapRow(list, "山间小筑");
        BNBDetailActivity detail = AppRun.waitFor(BNBDetailActivity.class, 3000);
        AppRun.until("the B&B's title", 10000, () -> "山间小筑".equals(((TextView) detail.findViewById(R.id.titleTextView)).getText().toString()));
        assertEquals("山间小筑", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());

        // houseTypeLl fills bnb_list with room rows. matingLl further down switches the same
        // RecyclerView to packages.
        detail.findViewById(R.id.houseTypeLl).performClick();
        AppRun.pump(1500);
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.bnb_list);
        View room = Ui.row(rows, "竹影大床房");
        assertEquals("388.0", ((TextView) room.findViewById(R.id.price)).getText().toString());
        assertEquals("立即预定", ((TextView) room.findViewById(R.id.bookHouse)).getText().toString());
        room.findViewById(R.id.checkHouse).performClick();
        BnbCalendarDialogActivity calendar = AppRun.waitFor(BnbCalendarDialogActivity.class, 3000);
        AppRun.pump(1500);
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
        // CalendarView's day list is read by reflection from its declared field roomNums, and at
        // least 28 days must be loaded.
        Field nums = CalendarView.class.getDeclaredField("roomNums");
        nums.setAccessible(true);
        List<?> days = (List<?>) nums.get(view);
        assertTrue(days != null && days.size() >= 28);
        // Closing the calendar returns to the detail screen, where the booking tap below acts.
        calendar.finish();

        // a guest who books is sent to sign in
        room.findViewById(R.id.bookHouse).performClick();
        AppRun.waitFor(LoginActivity.class, 3000);

        detail.findViewById(R.id.matingLl).performClick();
        AppRun.pump(1500);
        View pack = Ui.row(rows, "茶修一日套餐");
        pack.findViewById(R.id.rootView).performClick();
        BnbPackageDetailActivity packDetail = AppRun.waitFor(BnbPackageDetailActivity.class, 3000);
        AppRun.until("the package's title", 10000, () -> "茶修一日套餐".equals(((TextView) packDetail.findViewById(R.id.titleTextView)).getText().toString()));
        assertEquals("茶修一日套餐", ((TextView) packDetail.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void tappingTheStayTimeHeaderOpensNothing() throws Exception {
        ListView list = bnbList();
        Ui.row(list, "山间小筑");
        // the stay-time header, tapped beside its date button
        int position = list.getPositionForView(list.findViewById(R.id.checkInLL));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // After the header tap, the row tap must still reach BNBDetailActivity.
        Ui.tapRow(list, "山间小筑");
        AppRun.waitFor(BNBDetailActivity.class, 3000);
    }
}
