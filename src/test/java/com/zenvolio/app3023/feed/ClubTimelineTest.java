/*
 * Covers posting into a circle from its feed list. Each test creates a circle through Feeds.api,
 * opens CircleInfoActivity with the circle id and its chat channel id, and waits for the private
 * club field to be loaded. It then taps into FeedListActivity and publishes text through the UI.
 * The first test checks that the stored post belongs to the circle, that it heads the refreshed
 * list and that the user's own timeline stays empty. The second makes a member leave before
 * posting, so the post is refused and marked failed, then rejoins and taps resend.
 */
package com.zenvolio.app3023.feed;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClubTimelineTest extends AppTest {

    /** Waits until the screen holds its club: the profile is asked for only after a background task read the cache. */
    private static void clubShown(final CircleInfoActivity info) throws Exception {
        // The screen exposes no getter for its club, so the test reads the private field by
        // reflection. Renaming the field breaks this lookup.
        final java.lang.reflect.Field club = CircleInfoActivity.class.getDeclaredField("club");
        club.setAccessible(true);
        // Polls until the field is non-null and fails with the message after 5 seconds.
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return club.get(info) != null;
            }
        }, 5000, "the circle's profile was not shown");
    }

    @Test
    public void circleFeedsListPostsOfTheCircleOnly() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        // The role under app id 3023 is the one posts and circles are tied to.
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        String name = "读书会" + System.nanoTime() % 100000;
        Feeds.api("/v1/clubs/create", "clubName", name, "imgPath", "http://oss.zenvolio.test/logo.png",
                "lat", "22.5", "lng", "114.0", "loc", "深圳市");
        // The creator's club list is read at index 0. A fresh user has joined nothing else, so
        // this is the circle just made.
        long cid = Feeds.api("/v1/roles/club/list", "rid", "" + rid).getAsJsonArray("rolesClubs").get(0)
                .getAsJsonObject().getAsJsonObject("club").get("id").getAsLong();

        // the circle's page (as the circle lists open it), then its feeds
        user.index.startActivity(new Intent(user.index, CircleInfoActivity.class).putExtra("apiCid", cid)
                .putExtra("channel_id", ChatActivity.getClubChannelId(cid)));
        CircleInfoActivity info = AppRun.waitFor(CircleInfoActivity.class, 3000);
        clubShown(info);
        // Lets the profile screen finish its pending work before the tap, so the click lands on a
        // settled screen.
        AppRun.settle(3000);
        info.findViewById(R.id.club_dynamic_ll).performClick();
        FeedListActivity list = AppRun.waitFor(FeedListActivity.class, 3000);
        // The feed list must be scoped to this circle's id, not the user's timeline.
        assertEquals(cid, list.getClubId());
        Feeds.pass(600);

        String text = "共读 " + System.nanoTime();
        Feeds.publishText(list, text);
        // Waits for the server-side record of the post by role and text, up to 5 seconds.
        FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        // a post of the circle: it belongs to the circle, not to the user's own timeline
        assertTrue(post.belongClub);
        assertEquals(cid, post.belongId);

        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        Feeds.pullDown(pull);
        Feeds.waitText(list.getWindow().getDecorView(), text, 5000);
        ListView rows = pull.getRefreshableView();
        // After the pull-down refresh, the newest row is expected to be the server's post,
        // compared by id.
        assertEquals(post.id, Feeds.rows(rows).get(0).getFeedId());
        // Zero feeds on the user timeline confirms the circle post did not also land there.
        assertEquals(0, Feeds.api("/v1/feeds/user_timeline", "rid", "" + rid).getAsJsonArray("feeds").size());
    }

    @Test
    public void postRefusedOutsideTheCircleIsMarkedAndResent() throws Exception {
        Feeds.ossToServer();
        SignUp.newUser();
        String name = "茶社" + System.nanoTime() % 100000;
        long master = AppApplication.getCurrentUserRole(3023L).getId();
        Feeds.api("/v1/clubs/create", "clubName", name, "imgPath", "http://oss.zenvolio.test/logo.png",
                "lat", "22.5", "lng", "114.0", "loc", "深圳市");
        long cid = Feeds.api("/v1/roles/club/list", "rid", "" + master).getAsJsonArray("rolesClubs").get(0)
                .getAsJsonObject().getAsJsonObject("club").get("id").getAsLong();
        // Sets the circle's entry type to 1 before the second user asks to join.
        Feeds.api("/v1/clubs/update_type", "cid", "" + cid, "intoType", "1");

        // Clears the creator's session so newUser signs in a separate member. Later API calls then
        // act as that member.
        AppRun.dropSessionCache();
        SignUp member = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        // The membership request is made before the circle screen opens, so the member can reach
        // its feed list.
        Feeds.api("/v1/clubs/members/apply", "cid", "" + cid);
        member.index.startActivity(new Intent(member.index, CircleInfoActivity.class).putExtra("apiCid", cid)
                .putExtra("channel_id", ChatActivity.getClubChannelId(cid)));
        CircleInfoActivity info = AppRun.waitFor(CircleInfoActivity.class, 3000);
        clubShown(info);
        AppRun.settle(3000);
        info.findViewById(R.id.club_dynamic_ll).performClick();
        FeedListActivity list = AppRun.waitFor(FeedListActivity.class, 3000);
        Feeds.pass(600);

        // meanwhile the member has left the circle (from another screen): the post is refused
        Feeds.api("/v1/clubs/members/leave", "cid", "" + cid);
        String text = "茶叙 " + System.nanoTime();
        Feeds.publishText(list, text);
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The refused post stays in the list as a local row flagged as failed; the wait is for row
        // 0 to carry that flag.
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Feeds.rows(rows).get(0).isSendingFailure();
            }
        }, 5000, "the refused post is not marked as failed");
        Feeds.pass(300);
        // getChildAt indexes visible children, so the adapter position of the first post (the
        // header count) minus the first visible position gives its child index. With one header
        // and nothing scrolled, that is child 1.
        android.view.View resend = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition())
                .findViewById(R.id.tvReSend);
        assertTrue(resend.isShown());

        // back in the circle, the user taps resend
        Feeds.api("/v1/clubs/members/apply", "cid", "" + cid);
        resend.performClick();
        FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        assertEquals(cid, post.belongId);
        // After a resend, the row must stop being both failed and local, which means it was
        // replaced by the server's copy.
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !Feeds.rows(rows).get(0).isSendingFailure() && !Feeds.rows(rows).get(0).isLocalFeed();
            }
        }, 5000, "the resent post is not shown as sent");
        assertEquals(post.id, Feeds.rows(rows).get(0).getFeedId());
    }
}
