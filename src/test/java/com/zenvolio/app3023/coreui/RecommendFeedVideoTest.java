/*
 * Exercises the discover tab's recommended videos and posts. The video test puts a broadcast room
 * straight into the stub server's store and opens the recommended-video screen through
 * CoreRun.recommended, then likes the video. It checks that the praise stored under "onlineVideo_"
 * plus the room number is the current role's id. It reopens the screen to see the like kept, and
 * checks that a row click starts the player for that room. The post test publishes a text post
 * through the topic list's menu and finds it first among recommended posts. The last test taps the
 * footer and expects nothing to start.
 */
package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.shop.RecommendFeedActivity;
import com.zenvolio.core.activity.shop.RecommendVideoActivity;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.stub.server.store.FeedStore;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 发现 → 推荐's 视频推荐 and 动态推荐: what the server holds, liked and opened. */
public class RecommendFeedVideoTest extends AppTest {

    @Test
    public void recommendedVideosThenOneLikedAndPlayed() throws Exception {
        SignUp user = SignUp.newUser();
        Store server = CoreRun.store();
        // a room of the guest's broadcast, held by the server (the newest one)
        FeedStore.Room room = new FeedStore.Room();
        // "r" plus nanoTime mod 10^6 varies between runs. The title contains it, so waitText finds
        // this room and not one left by earlier tests.
        room.roomNo = "r" + System.nanoTime() % 1000000;
        room.rid = server.roleOf(Store.GUEST_UID, 3023).id;
        room.iid = 3023;
        room.title = "晨间禅修" + room.roomNo;
        room.createTime = System.currentTimeMillis();
        // The add holds the store's monitor, so it cannot interleave with other code that
        // synchronizes on the same store.
        synchronized (server) {
            server.feeds.rooms.add(room);
        }
        RecommendVideoActivity videos = CoreRun.recommended(user.index, "视频推荐", RecommendVideoActivity.class);
        ShopRun.waitText(videos, room.title);
        ShopRun.tap(videos.findViewById(R.id.tvDigg));
        ShopRun.waitToast("点赞成功");
        // The like count goes from 0 to 1 for this fresh room.
        assertEquals("1", ShopRun.text(videos, R.id.tvDigg));
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        // The first praise must be the id of the user's current role in world 3023, so the like is
        // stored per role and not per user.
        assertEquals(rid, (long) com.zenvolio.stub.server.store.OutdoorsStore.of(server)
                .praisesOf("onlineVideo_" + room.roomNo).get(0));
        // read back: liked, so no second like is offered
        videos = CoreRun.recommended(user.index, "视频推荐", RecommendVideoActivity.class);
        ShopRun.waitText(videos, room.title);
        // A selected like button marks a video already liked by this role.
        assertTrue(videos.findViewById(R.id.tvDigg).isSelected());
        ListView list = (ListView) videos.findViewById(R.id.ls_video);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records started activities instead of launching them; the next one started
        // for a result must be the player.
        Intent play = shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayNewVersionActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(room.roomNo, play.getStringExtra("room_number"));
    }

    @Test
    public void aPostSentThroughTheAppIsRecommended() throws Exception {
        SignUp user = SignUp.newUser();
        // a text post, sent from the topic list the discover tab opens
        user.index.startActivity(new Intent(user.index, FeedListActivity.class)
                .putExtra("type", 4).putExtra("subject", "活动栏").putExtra("id", 9L));
        FeedListActivity topic = AppRun.waitFor(FeedListActivity.class, 5000);
        ShopRun.pump(600);
        // This opens the publish menu; the pumps around it let the menu appear before its item is
        // touched.
        ShopRun.tap(topic.findViewById(R.id.rightIcon));
        ShopRun.pump(600);
        android.view.View item = topic.findViewById(R.id.feedPublishTextLL);   // a finger on the menu's item
        long t = android.os.SystemClock.uptimeMillis();
        // A raw DOWN and then UP at (5,5), 50 ms apart, reaches any touch listener on the item,
        // which performClick would bypass.
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ShopRun.pump(400);
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        String text = "今日读经 " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.etText)).append(text);
        ShopRun.tap(publish.findViewById(R.id.rightTextView));
        // This gives the send time to reach the server before the recommendations are read.
        ShopRun.pump(1500);

        RecommendFeedActivity feeds = CoreRun.recommended(user.index, "动态推荐", RecommendFeedActivity.class);
        ListView list = (ListView) feeds.findViewById(R.id.ls_feed);
        ShopRun.waitFirstRow(list, text);   // the newest first
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(feeds).getNextStartedActivityForResult().intent;
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The opened post arrives as a serialized string under "feed_string" and must contain the
        // text sent.
        assertTrue(detail.getStringExtra("feed_string").contains(text));
    }

    /** The end of the recommended posts (the 加载完毕 footer) tapped: nothing opens. */
    @Test
    public void footerOfRecommendedPostsTapped() throws Exception {
        SignUp user = SignUp.newUser();
        RecommendFeedActivity feeds = CoreRun.recommended(user.index, "动态推荐", RecommendFeedActivity.class);
        ListView list = (ListView) feeds.findViewById(R.id.ls_feed);
        AppRun.until("the posts listed", 10000, () -> list.getAdapter() != null);
        // Drains the starts recorded so far, so the check below sees only the footer tap's effect.
        while (shadowOf(feeds).getNextStartedActivityForResult() != null) {
            // the screens started before this tap
        }
        // The footer is the last position, count − 1. The view is passed as null, so the click
        // must not depend on it.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(null, shadowOf(feeds).getNextStartedActivityForResult());
    }
}
