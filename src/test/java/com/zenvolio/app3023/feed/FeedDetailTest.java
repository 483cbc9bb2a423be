/*
 * Covers the detail screen of a topic post. Each test publishes a post from the topic list and
 * opens it by clicking its row. The first test comments, checks the count, cheers twice expecting
 * one cheer on the server, then deletes through two dialog clicks and checks that the post leaves
 * both the server and the list. The second seeds seven cheers directly in the stub store and opens
 * the full liker list from the panel's last slot. The third enters an over-long reward amount and
 * expects the dialog to close while the screen stays open.
 */
package com.zenvolio.app3023.feed;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedLikeListActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedDetailTest extends AppTest {

    @Test
    public void detailCommentsCheersAndDeletesThePost() throws Exception {
        // Uploads are pointed at the test server before any post is made.
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        String text = "#活动栏# 茶会 " + System.nanoTime();
        Feeds.publishText(list, text);
        FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();

        // Opens the detail by the post's server id, not by row position.
        Feeds.clickRow(rows, post.id);
        FeedDetailActivity detail = AppRun.waitFor(FeedDetailActivity.class, 3000);
        Feeds.waitText(detail.getWindow().getDecorView(), text, 3000);

        String comment = "同去 " + System.nanoTime();
        ((EditText) detail.findViewById(R.id.etComment)).setText(comment);
        detail.findViewById(R.id.btnSend).performClick();
        final FeedStore.Post p = post;
        // Polls the stub store until exactly one comment exists, so a duplicate send would also
        // fail this wait.
        Feeds.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Feeds.feeds().comments(p).size() == 1;
            }
        }, 5000, "the comment did not reach the server");
        assertEquals(comment, Feeds.feeds().comments(post).get(0).content);
        // The count on screen updates independently of the server write, so it gets its own wait.
        Feeds.until(() -> "1".equals(((TextView) detail.findViewById(R.id.commentTv)).getText().toString()), 5000,
                "the comment count on the detail screen");
        // After a successful send, the input is expected to be cleared.
        assertEquals("", ((EditText) detail.findViewById(R.id.etComment)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.commentTv)).getText().toString());

        detail.findViewById(R.id.likeTv).performClick();
        // The cheers map is keyed by role id, so this checks that the cheer came from this user's
        // role.
        Feeds.until(() -> post.cheers.containsKey(rid), 5000, "the cheer on the server");
        assertTrue(post.cheers.containsKey(rid));
        // a second tap sends nothing: the post is cheered already
        detail.findViewById(R.id.likeTv).performClick();
        Feeds.pass(500);
        assertEquals(1, post.cheers.size());

        // the sender's right icon: delete, confirmed
        detail.findViewById(R.id.rightIcon).performClick();
        // The first dialog click chooses delete; the second confirms it.
        Feeds.clickInDialog(0);
        Feeds.clickInDialog(1);
        // Both conditions must hold together: the server no longer has the post and the detail
        // screen is finishing.
        Feeds.until(() -> Feeds.feeds().post(post.id) == null && detail.isFinishing(), 5000,
                "the post deleted on the server and its screen closed");
        assertNull(Feeds.feeds().post(post.id));
        // Delivers the detail's result back to the list, which should then drop the deleted row.
        Feeds.returnResult(list, detail);
        for (com.zenvolio.core.feed.bean.MyFeed f : Feeds.rows(rows)) {
            assertFalse(f.getFeedId() == post.id);
        }
    }

    @Test
    public void likerPanelOpensTheListOfWhoLiked() throws Exception {
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        String text = "#活动栏# 晨钟 " + System.nanoTime();
        Feeds.publishText(list, text);
        final FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        // more roles cheer it than the detail's liker panel has slots for
        String first = null;
        // Locks the store so the seven users, roles and cheers are written without interleaving
        // with server threads reading it.
        synchronized (Feeds.store()) {
            // Seven cheers are more than the panel can show, so the panel ends in a more slot. The
            // first nickname is kept to look for in the full list.
            for (int i = 0; i < 7; i++) {
                String nick = "likes" + i + "_" + System.nanoTime();
                com.zenvolio.stub.server.store.User u = Feeds.store().createUser("l" + System.nanoTime(), "pw");
                Feeds.feeds().cheer(post, Feeds.store().createRole(u, 3023L, nick, 1, "").id);
                first = first == null ? nick : first;
            }
        }
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        final ListView rows = pull.getRefreshableView();
        Feeds.pullDown(pull);
        Feeds.until(new Callable<Boolean>() {
            public Boolean call() {
                for (com.zenvolio.core.feed.bean.MyFeed f : Feeds.rows(rows)) {
                    // The refresh must report all seven cheers before the detail is opened, or the
                    // panel could be built from stale data.
                    if (f.getFeedId() == post.id && f.getPraiseNum() == 7) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000, "the list did not show the cheers");
        Feeds.clickRow(rows, post.id);
        FeedDetailActivity detail = AppRun.waitFor(FeedDetailActivity.class, 3000);
        Feeds.pass(500);
        // the panel's last slot opens the full list
        android.view.View more = moreSlot(detail.getWindow().getDecorView(), post.id);
        more.performClick();
        FeedLikeListActivity likers = AppRun.waitFor(FeedLikeListActivity.class, 3000);
        Feeds.waitText(likers.getWindow().getDecorView(), first, 3000);
        // The adapter holds one entry more than the seven likers.
        assertEquals(7, ((ListView) likers.findViewById(R.id.lv)).getAdapter().getCount() - 1);
    }

    /** A reward amount too long for a number is refused as an empty one is, and the screen stays. */
    @Test
    public void rewardTooLongForANumberIsRefused() throws Exception {
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        String text = "#活动栏# 供养 " + System.nanoTime();
        Feeds.publishText(list, text);
        final FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        // Sets the stub post to take rewards, under the store lock, so the detail offers the
        // reward action.
        synchronized (Feeds.store()) {
            post.reward = 1; // the post takes rewards
        }
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        final ListView rows = pull.getRefreshableView();
        Feeds.pullDown(pull);
        // Waits until the refreshed row carries reward 1. Opening the detail earlier could show a
        // post without the reward action.
        Feeds.until(() -> {
            for (com.zenvolio.core.feed.bean.MyFeed f : Feeds.rows(rows)) {
                if (f.getFeedId() == post.id && f.getReward() == 1) {
                    return true;
                }
            }
            return false;
        }, 5000, "the list did not show the post's reward");
        Feeds.clickRow(rows, post.id);
        FeedDetailActivity detail = AppRun.waitFor(FeedDetailActivity.class, 3000);
        detail.findViewById(R.id.gainTv).performClick();
        android.app.Dialog amount = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.edit_msg)).setText("99999999999");
        // The amount is eleven nines, more digits than the int maximum 2147483647 has. The test
        // expects the dialog to close and the detail to stay open.
        amount.findViewById(R.id.tv_sure).performClick();
        assertFalse(amount.isShowing());
        assertFalse(detail.isFinishing());
    }

    /**
     * Depth-first search in child order for the first non-group view whose tag equals the feed id
     * and which is the last child of a LinearLayout parent. ViewGroups are never matched
     * themselves, only searched. Returns null when no such view exists.
     */
    private static android.view.View moreSlot(android.view.View v, long feedId) {
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = moreSlot(g.getChildAt(i), feedId);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        // The tag is compared as a boxed Long, so a tag stored as another number type would not
        // match.
        return Long.valueOf(feedId).equals(v.getTag()) && v.getParent() instanceof android.widget.LinearLayout
                && ((android.view.ViewGroup) v.getParent()).indexOfChild(v) == ((android.view.ViewGroup) v.getParent()).getChildCount() - 1
                ? v : null;
    }
}
