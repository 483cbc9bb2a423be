/*
 * Drives the app's live-room screens end to end under Robolectric against a stub feed server, and
 * each test adds the rooms it needs to the shared store first. Rooms are created under the store's
 * lock with a nanoTime-suffixed title, so the on-screen lookups find only this test's row. The
 * tests then click through the real screens, such as the discover tab, the home banner, the
 * profile list and the player. They check the outcome on two sides: what the screen shows or
 * starts, and the room's state held by the server.
 */
package com.zenvolio.app3023.feed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.video.activity.LiveListActivity;
import com.zenvolio.core.video.activity.MyPublishVideoActivity;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveListTest extends AppTest {

    @Test
    public void discoverTabListsLiveRoomsWithTheirLectureFilter() throws Exception {
        // Opens the index screen; every test here starts from it, or from a signed-up user's own
        // index.
        IndexActivity index = AppRun.index();
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        // Lets the discover tab's first page load before the text search begins.
        Feeds.pass(1500);
        // the first page of the guest's discover tab: LiveVideoListFragment (type 1)
        Feeds.waitText(index.getWindow().getDecorView(), "禅修入门", 5000);
        // The first title already proved the page loaded, so the second filter gets only a 1000 ms
        // wait.
        Feeds.waitText(index.getWindow().getDecorView(), "生活禅", 1000);
    }

    @Test
    public void tapOnTheListsEndRowOpensNoRoom() throws Exception {
        IndexActivity index = AppRun.index();
        // Adds an on-air room so the discover list has at least one row whose title can be found.
        String title = liveRoom("晨坐");
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        Feeds.pass(1500);
        // The row's title is found first; its enclosing ListView is then reached by walking up the
        // parents.
        View v = Feeds.waitText(index.getWindow().getDecorView(), title, 5000);
        // Climbs from the found text view through its parents until it reaches the list that holds
        // the rows.
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView rows = (ListView) v;
        // the loading footer below the rooms: a tap on it opens nothing
        int end = rows.getAdapter().getCount() - 1;
        // Calls the list's item listener directly with a null view, using the last adapter
        // position as both position and id.
        rows.getOnItemClickListener().onItemClick(rows, null, end, end);
        Feeds.pass(100);
        // No activity was queued, so the tap on the last row started nothing.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void liveListShowsRoomsAndRefusesPublishingWithoutTheRight() throws Exception {
        IndexActivity index = AppRun.index();
        String title = liveRoom("夜坐");
        // the home banner's third page carries action 30 with module type 3
        AppRun.pump(1500);
        View caption = Feeds.waitText(index.getWindow().getDecorView(), "青瓷品茗杯上新", 5000);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((View) caption.getParent()).findViewById(R.id.adv_pager);
        // Moves to the next item whose index mod 3 is 2, which is the banner's third page. For
        // example, a current item of 4 gives 4 % 3 = 1 and (5 - 1) % 3 = 1, so it moves to 5. A
        // current item of 5 gives (5 - 2) % 3 = 0 and stays. A current item of 3 gives (5 - 0) % 3
        // = 2 and moves to 5.
        pager.setCurrentItem(pager.getCurrentItem() + (5 - pager.getCurrentItem() % 3) % 3, false);
        Feeds.pass(100);
        assertEquals("直播间", ((android.widget.TextView) caption).getText().toString());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen, so
            // only that page is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        LiveListActivity list = AppRun.waitFor(LiveListActivity.class, 3000);
        Feeds.waitText(list.getWindow().getDecorView(), title, 5000);
        // the guest's role lacks permission 4: a toast, no recorder
        list.findViewById(R.id.rightIcon).performClick();
        Feeds.pass(100);
        assertEquals("没有发布直播的权限，请联系管理员。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void myRoomsListsTheRolesRoomsAndDeletesOne() throws Exception {
        // A fresh user is signed up, so its role owns nothing except the room added below.
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        // The nanoTime suffix keeps the title unique, so neither the row search nor the final
        // check can match another room.
        final String title = "早课 " + System.nanoTime();
        final FeedStore.Room room;
        // Room fields are written while holding the store's lock, the same lock the checks below
        // take when they read server state.
        synchronized (Feeds.store()) {
            room = Feeds.feeds().addRoom(null, rid, 3023L);
            room.title = title;
            room.type = "2";
            room.status = 2;
        }
        // the 我的 tab's profile item 17 (我的直播)
        ((ViewGroup) user.index.findViewById(R.id.rgTab)).getChildAt(3).performClick();
        AppRun.pump(1000);
        android.support.v7.widget.RecyclerView profile = (android.support.v7.widget.RecyclerView) user.index.findViewById(R.id.profileRv);
        // Item 17 sits near the end of the profile list, so the list is scrolled to its last
        // position to bind it before the text search.
        profile.scrollToPosition(profile.getAdapter().getItemCount() - 1);
        Feeds.waitText(profile, "我的直播", 3000).performClick();
        MyPublishVideoActivity mine = AppRun.waitFor(MyPublishVideoActivity.class, 3000);
        View shown = Feeds.waitText(mine.getWindow().getDecorView(), title, 5000);
        View v = shown;
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        final ListView rows = (ListView) v;
        // Scans every adapter item and keeps the index of the last Video whose room number
        // matches. If none match, at stays -1.
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (o instanceof Video && room.roomNo.equals(((Video) o).getRoomNo())) {
                at = i;
            }
        }
        // a long press on the own room offers 删除; the server marks the room deleted, the row goes
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, at);
        // Picks the dialog's first choice, which the comment above names as 删除.
        Feeds.clickInDialog(0);
        // Polls until both hold: the store shows status 4 and no view under the list still carries
        // the title. Otherwise it fails after 5000 ms with the message.
        Feeds.until(new Callable<Boolean>() {
            public Boolean call() {
                return room.status == 4 && Feeds.text(rows, title) == null;
            }
        }, 5000, "the room was not deleted");
        assertTrue(room.status == 4);
    }

    @Test
    public void playerListsTheRoomsVisits() throws Exception {
        IndexActivity index = AppRun.index();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        final FeedStore.Room room;
        synchronized (Feeds.store()) {
            com.zenvolio.stub.server.store.User owner = Feeds.store().createUser("o" + System.nanoTime(), "pw");
            // The room belongs to a new owner's role, so the current guest is only a visitor and
            // its role id becomes the visit's key.
            room = Feeds.feeds().addRoom(null, Feeds.store().createRole(owner, 3023L, "主持", 1, "").id, 3023L);
            room.title = "晚课 " + System.nanoTime();
            room.type = "2";
            room.status = 2;
        }
        // the Intent LiveVideoListFragment's row builds; the first visit is held by the server
        Intent play = new Intent(index, VideoPlayNewVersionActivity.class).putExtra("room_number", room.roomNo);
        index.startActivity(play);
        VideoPlayNewVersionActivity player = AppRun.waitFor(VideoPlayNewVersionActivity.class, 3000);
        // A final copy of rid that the anonymous Callable below can capture.
        final long me = rid;
        Feeds.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reads the server's visitors map while holding the store's lock, because the stub
                // server updates it during the player's requests.
                synchronized (Feeds.store()) {
                    return room.visitors.containsKey(me);
                }
            }
        }, 5000, "the visit was not held");
        player.findViewById(R.id.iv_close).performClick();
        // The first player is closed and ended before the room is opened again, so waitFor returns
        // the new instance.
        Feeds.end(player);
        // opened again: the room's visits (reportList) back this screen's list dialog
        index.startActivity(play);
        final VideoPlayNewVersionActivity again = AppRun.waitFor(VideoPlayNewVersionActivity.class, 3000);
        Feeds.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The private jxDialog field is read through reflection; it stays null until the
                // player has built the visits list.
                java.lang.reflect.Field f = VideoPlayNewVersionActivity.class.getDeclaredField("jxDialog");
                f.setAccessible(true);
                return f.get(again) != null;
            }
        }, 5000, "no visits listed");
        again.findViewById(R.id.iv_stick).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d instanceof com.zenvolio.core.view.dialog.JXDialog && d.isShowing());
        // The dialog's content view holds a single ListView; it shows exactly one row, the visit
        // the server kept from the first opening.
        assertEquals(1, ((ListView) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
        again.findViewById(R.id.iv_close).performClick();
        Feeds.end(again);
    }

    @Test
    public void playerOfAMissingRoomTakesTheClearButtonAndAGift() throws Exception {
        IndexActivity index = AppRun.index();
        // A fresh numeric string that no added room uses, so the server answers that the room does
        // not exist.
        index.startActivity(new Intent(index, VideoPlayNewVersionActivity.class).putExtra("room_number", "0" + System.nanoTime()));
        VideoPlayNewVersionActivity player = AppRun.waitFor(VideoPlayNewVersionActivity.class, 3000);
        Feeds.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("直播不存在");
            }
        }, 5000, "the missing room was not refused");
        // no room, no player: the taps change nothing and the screen stays
        player.findViewById(R.id.iv_clear).performClick();
        player.findViewById(R.id.iv_heart).performClick();
        player.findViewById(R.id.giftOne).performClick();
        // None of the taps on a room that failed to load may hide the bottom bar; the screen keeps
        // its controls.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_bottom).getVisibility());
        player.findViewById(R.id.iv_close).performClick();
        Feeds.end(player);
    }

    /** A live room (type 1, on air) of the current user, titled with the word and a unique number. */
    private static String liveRoom(String word) throws Exception {
        // The nanoTime suffix makes the title unique across tests that share the same store.
        String title = word + " " + System.nanoTime();
        synchronized (Feeds.store()) {
            // The room is owned by the role the current user holds in app 3023, and no user id is
            // given.
            FeedStore.Room room = Feeds.feeds().addRoom(null, AppApplication.getCurrentUserRole(3023L).getId(), 3023L);
            room.title = title;
            room.type = "1";
            room.status = 1;
        }
        return title;
    }
}
