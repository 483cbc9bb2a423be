/*
 * Checks the share dialog of a listed post: WeChat is started for nothing while no client answers,
 * is started once WXAPIFactory is told to answer, and the in-app share passes the post to the
 * conversation chooser. The post is published and pulled into the topic list first; the share
 * count is read from the stub server before any tap, so the three taps can be checked as a rise of
 * exactly 3. Two helpers find the first visible share control and the next started activity by
 * class name.
 */
package com.zenvolio.app3023.feed;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.stub.server.store.FeedStore;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedShareTest extends AppTest {

    @After
    public void weixinGone() {
        // Runs after each test and resets the WeChat answer, so a client set up here does not
        // carry into other tests.
        WXAPIFactory.answerForTest(null, null);
    }

    @Test
    public void postIsSharedToWeixinOnlyWhenInstalledAndToAChat() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        String text = "#活动栏# 分享 " + System.nanoTime();
        Feeds.publishText(list, text);
        FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        Feeds.pullDown(pull);
        Feeds.waitText(list.getWindow().getDecorView(), text, 5000);
        ListView rows = pull.getRefreshableView();
        assertEquals(post.id, Feeds.rows(rows).get(0).getFeedId());
        // Taken before any share, so the final check counts only this test's taps.
        int shares = Feeds.feeds().shares(rid);

        // WeChat is not installed: nothing is handed to it
        Dialog share = openShare(rows);
        share.findViewById(R.id.tvShareWx).performClick();
        Feeds.pass(500);
        assertNull(nextStarted("WXEntryActivity"));
        // once a WeChat client answers, the post goes to it as a web page
        WXAPIFactory.answerForTest(0, null);
        openShare(rows).findViewById(R.id.tvShareWx).performClick();
        Feeds.pass(500);
        assertNotNull(nextStarted("WXEntryActivity"));

        // to a chat of the app: the conversation chooser gets the post
        openShare(rows).findViewById(R.id.tvShareFriend).performClick();
        // The chooser carries the post as JSON under feed_string; decoding it back to Feed and
        // comparing the id shows the right post was passed.
        Intent chooser = nextStarted(ConversationChooseActivity.class.getSimpleName());
        assertEquals(post.id, com.zenvolio.core.util.GsonUtil.fromJson(chooser.getStringExtra("feed_string"),
                com.zenvolio.core.network.restful.api.request.feed.Feed.class).getFeedId());
        // each share was told to the server
        final long role = rid;
        // Three taps in all: WeChat with no client, WeChat with one, and the chat share; all three
        // are expected on the server, including the tap that started nothing.
        final int expected = shares + 3;
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Feeds.feeds().shares(role) == expected;
            }
        }, 3000, "the server was not told of 3 shares");
    }

    /**
     * Returns the dialog opened by the first row whose tvRepost is visible; if no child row has
     * one, row stays null and the click throws. The 200 ms pass lets the dialog show before the
     * latest dialog is read.
     */
    private static Dialog openShare(ListView rows) throws InterruptedException {
        View row = null;
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            View share = rows.getChildAt(i).findViewById(R.id.tvRepost);
            if (share != null && share.getVisibility() == View.VISIBLE) {
                row = share;
            }
        }
        row.performClick();
        Feeds.pass(200);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes started activities off the application's shadow queue until one's class name ends with
     * "." plus the simple name; intents skipped on the way are consumed, and null means none
     * matched. The leading dot keeps a longer name that merely ends the same way from matching.
     */
    private static Intent nextStarted(String simpleName) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("." + simpleName)) {
                return next;
            }
        }
        return null;
    }
}
