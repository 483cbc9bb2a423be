/*
 * Carries a comment from one user to another user's notification centre, end to end. The author
 * publishes a topic post and the test waits for it on the stub server; a second user, signed up
 * after the session cache is dropped, opens the post by id, comments, and the test waits until the
 * server holds one comment. The author then logs in from the guest login screen, the test waits
 * for unread notices in the local handler, and walks the profile tab, the own post list and that
 * list's right icon to the notification centre, where the reader's nickname and comment must show.
 */
package com.zenvolio.app3023.feed;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedNotifyCenterActivity;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FeedNotifyTest extends AppTest {

    @Test
    public void aCommentOnMyPostReachesMyNotificationCentre() throws Exception {
        Feeds.ossToServer();
        SignUp author = SignUp.newUser();
        // Read right after sign-up, while the author is current; the last assertion compares
        // against it to check that logging back in restored the same role.
        long authorRid = AppApplication.getCurrentUserRole(3023L).getId();
        String text = "#活动栏# 求同行 " + System.nanoTime();
        Feeds.publishText(Feeds.openTopicList(author.index), text);
        FeedStore.Post post = Feeds.waitPost(authorRid, text, 5000);

        // another user opens the post as a chat opens a post shared into it (ChatActivity: "id")
        AppRun.dropSessionCache();
        // This sign-up follows a drop of the session cache, so it runs as a second user rather
        // than inside the author's session.
        SignUp reader = SignUp.newUser();
        // The post is opened by its server id under the "id" extra.
        reader.index.startActivity(new Intent(reader.index, FeedDetailActivity.class).putExtra("id", post.id));
        FeedDetailActivity detail = AppRun.waitFor(FeedDetailActivity.class, 3000);
        Feeds.waitText(detail.getWindow().getDecorView(), text, 5000);
        String comment = "我也去 " + System.nanoTime();
        ((EditText) detail.findViewById(R.id.etComment)).setText(comment);
        detail.findViewById(R.id.btnSend).performClick();
        // A final copy is needed because the anonymous Callable below can only capture final
        // locals.
        final FeedStore.Post p = post;
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Exactly one comment is expected, since the post is new and only this reader
                // commented on it.
                return Feeds.feeds().comments(p).size() == 1;
            }
        }, 5000, "the comment did not reach the server");

        // the author signs in again; the chat server hands the held notice over
        AppRun.dropSessionCache();
        // Login starts from the guest state, and the author's stored name and password are typed
        // into this LoginActivity's fields.
        LoginActivity login = SignUp.loginFromGuest();
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(author.name);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(author.password);
        login.findViewById(R.id.loginBtn).performClick();
        IndexActivity index = AppRun.waitFor(IndexActivity.class, 10000);
        Feeds.userPresent();
        // The check asks the local FeedNotifyHandler for up to 20 unread notices of the now
        // current role; the screens walked after it depend on a notice having been stored.
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !com.zenvolio.core.database.handler.FeedNotifyHandler.getInstance()
                        .getUnReadFeedNotifys2(AppApplication.getCurrentUserRole(3023L).getId(), 20).isEmpty();
            }
        }, 5000, "the notice was not handed over");
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(3).performClick();
        // Gives the tab clicked just above time to show before feedsCountLL is looked up on the
        // index activity.
        AppRun.settle(3000);
        index.findViewById(R.id.feedsCountLL).performClick();
        FeedListActivity mine = AppRun.waitFor(FeedListActivity.class, 5000);
        mine.findViewById(R.id.rightIcon).performClick();
        FeedNotifyCenterActivity centre = AppRun.waitFor(FeedNotifyCenterActivity.class, 3000);
        // Both the reader's nickname and the comment must be in the centre; the second wait is
        // shorter because the screen has already filled by then.
        Feeds.waitText(centre.getWindow().getDecorView(), reader.nickname, 5000);
        Feeds.waitText(centre.getWindow().getDecorView(), comment, 1000);
        assertEquals(authorRid, AppApplication.getCurrentUserRole(3023L).getId());
    }
}
