/*
 * Exercises feed lists against the stub server: publishing a text post in the topic list, the
 * user's own cached timeline, paying another role's sender for guidance, commenting on a news item
 * and tapping the loading footer. Most tests sign up a new user, publish or seed a post with a
 * nanoTime-unique text, wait for it on the server and then pull the list so the server's copy
 * replaces the local one. Seeded data is written under the store's lock, and coin balances are set
 * and read directly on the store's User records.
 */
package com.zenvolio.app3023.feed;

import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.FeedStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FeedTimelineTest extends AppTest {

    @Test
    public void topicListPublishesATextPostAndListsItFromTheServer() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        // Read while the new user is current and used to find the post on the server.
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        // The topic list's title is the topic wrapped in "#", the same form the post texts start
        // with.
        assertEquals("#活动栏#", ((android.widget.TextView) list.findViewById(R.id.titleTextView)).getText().toString());
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);

        String text = "#活动栏# 晨读 " + System.nanoTime();
        Feeds.publishText(list, text);
        // shown at once as a local post, then sent
        ListView rows = pull.getRefreshableView();
        // Row 0 is read straight after publishing, before waiting on the server, so it is the
        // locally shown post.
        MyFeed local = Feeds.rows(rows).get(0);
        assertEquals(text, local.getFeedContentText().getText());
        FeedStore.Post post = Feeds.waitPost(rid, text, 5000);
        // A text-only post is stored with type 1.
        assertEquals(1, post.type);

        Feeds.pullDown(pull);
        Feeds.waitText(list.getWindow().getDecorView(), text, 5000);
        MyFeed listed = Feeds.rows(rows).get(0);
        assertEquals(post.id, listed.getFeedId());
        // After the pull, row 0 is the server's post: no longer flagged local, with the id from
        // the store and the user's nickname as sender.
        assertFalse(listed.isLocalFeed());
        assertEquals(user.nickname, listed.getSenderName());
    }

    @Test
    public void ownTimelineIsCachedAndReadFirstFromTheCache() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity topic = Feeds.openTopicList(user.index);
        String text = "#活动栏# 夜跑 " + System.nanoTime();
        Feeds.publishText(topic, text);
        FeedStore.Post post = Feeds.waitPost(rid, text, 5000);

        // the profile tab's post count opens the user's own timeline (type 1)
        ((ViewGroup) user.index.findViewById(R.id.rgTab)).getChildAt(3).performClick();
        // Lets the profile tab show before feedsCountLL is looked up on the index activity.
        AppRun.pump(1500);
        user.index.findViewById(R.id.feedsCountLL).performClick();
        FeedListActivity mine = AppRun.waitFor(FeedListActivity.class, 5000);
        // The own timeline is opened with type 1; the default 0 would mean the Intent lacked the
        // extra.
        assertEquals(1, mine.getIntent().getIntExtra("type", 0));
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Feeds.pullDown((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list));
        Feeds.waitText(mine.getWindow().getDecorView(), text, 5000);
        assertEquals(post.id, Feeds.rows(rows).get(0).getFeedId());
        // A pause before finishing; the reopened list below is expected to show the post without a
        // pull.
        Feeds.pass(500);

        // opened again: the first page comes from the local cache before any request
        mine.finish();
        user.index.findViewById(R.id.feedsCountLL).performClick();
        FeedListActivity again = AppRun.waitFor(FeedListActivity.class, 5000);
        // Only 300 ms pass and no pull is made, so the row must come from what the first visit
        // stored locally.
        Feeds.pass(300);
        ListView cached = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(post.id, Feeds.rows(cached).get(0).getFeedId());
        assertEquals(text, Feeds.rows(cached).get(0).getFeedContentText().getText());
    }

    @Test
    public void askingAnotherRolesSenderTopsUpWhenShortThenPaysAndOpensTheChat() throws Exception {
        SignUp user = SignUp.newUser();
        final long rid = AppApplication.getCurrentUserRole(3023L).getId();
        String text = "#活动栏# 求指导 " + System.nanoTime();
        final Store store = Feeds.store();
        final Role sender;
        User me, owner;
        // Under the lock the owner's account is set to ask 30 for the sender role, the sender
        // posts, and the current user's record is kept so its coins can be set and read later.
        synchronized (store) {
            owner = store.createUser("g" + System.nanoTime(), "pw123456");
            sender = store.createRole(owner, 3023L, "师" + System.nanoTime() % 100000, 1, null);
            BaseStore.of(store).account(owner.id).needCoin.put(sender.id, 30L);
            store.feeds.addPost(sender.id, 1, "{\"text\":\"" + text + "\"}", text);
            me = store.user(store.role(rid).uid);
        }
        // The seeded post exists only on the server, so the list is pulled to show it.
        FeedListActivity list = Feeds.openTopicList(user.index);
        Feeds.pullDown((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list));
        android.view.View row = Feeds.waitText(list.getWindow().getDecorView(), text, 5000);
        // Climbs from the matched text to the view directly under the ListView, so tvPlayTou is
        // found inside this post's row.
        while (!(row.getParent() instanceof ListView)) {
            row = (android.view.View) row.getParent();
        }
        android.view.View ask = row.findViewById(R.id.tvPlayTou);

        // no lotus yet: the confirm dialog's second button opens the top-up screen
        ask.performClick();
        // Waits until the latest dialog shows a held count of 0, since the new user has no coins
        // yet.
        Feeds.until(() -> ShadowDialog.getLatestDialog() != null
                && Feeds.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前莲花：0") != null, 5000,
                "the confirm dialog with the lotus held");
        assertNotNull(Feeds.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前莲花：0"));
        // Index 1 is the dialog's second button, which must start PayIntegralActivity.
        Feeds.clickInDialog(1);
        assertEquals(com.zenvolio.app.module.base.integral.activity.PayIntegralActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // enough lotus: the gift dialog pays the sender 30, they become friends and the chat opens
        me.rechargeCoin = 50;
        // The balance was set to 50 on the store's record just above; with the price of 30 that
        // leaves 20, as asserted below.
        ask.performClick();
        Feeds.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null, 5000, "the gift dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return store.areFriends(rid, sender.id);
            }
        }, 5000, "the exchange did not reach the server");
        Feeds.until(() -> "已添加好友成功，可在私信界面寻求指导".equals(ShadowToast.getTextOfLatestToast()), 5000,
                "the toast of the exchange");
        // 50 - 30 = 20 for the asker, and the owner of the sender role ends with the 30.
        assertEquals(20, me.rechargeCoin);
        assertEquals(30, owner.rechargeCoin);
        assertEquals("已添加好友成功，可在私信界面寻求指导", ShadowToast.getTextOfLatestToast());
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(com.zenvolio.core.chat.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the sender role, checked through the Contact passed under
        // "contact".
        assertEquals(sender.id, ((com.zenvolio.core.database.bean.Contact) chat.getSerializableExtra("contact")).getId());

        // paid once: the chat opens at once, nothing more is taken
        ask.performClick();
        // peek leaves the Intent in the queue, so the next line can take it and check its class.
        Feeds.until(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null, 5000, "the chat opened");
        assertEquals(com.zenvolio.core.chat.activity.ChatActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, me.rechargeCoin);
    }

    @Test
    public void newsModuleListsTheNewsAndItsDetailTakesAComment() throws Exception {
        com.zenvolio.app.activity.IndexActivity index = AppRun.index();
        // the 频道 tab (menu type 2): ModuleTabFragment with the news module 30231 (type 14)
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(5).performClick();
        // Child 5 of the tab group was clicked just above; the item's title appearing shows the
        // news list loaded.
        Feeds.waitText(index.getWindow().getDecorView(), "茶与禅", 5000);
        ListView rows = ((PullToRefreshListView) index.findViewById(R.id.info_list)).getRefreshableView();
        // Only Information rows are compared by title, so rows of any other type are skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (o instanceof com.zenvolio.core.information.bean.Information
                    && "茶与禅".equals(((com.zenvolio.core.information.bean.Information) o).getTitle())) {
                rows.performItemClick(null, i, i);
            }
        }
        com.zenvolio.core.information.activity.InformationDetailActivity detail =
                AppRun.waitFor(com.zenvolio.core.information.activity.InformationDetailActivity.class, 3000);
        // The item's id arrives as a String extra.
        assertEquals("30231003", detail.getIntent().getStringExtra("information_id"));
        String comment = "好文 " + System.nanoTime();
        ((android.widget.EditText) detail.findViewById(R.id.etComment)).setText(comment);
        detail.findViewById(R.id.btnSend).performClick();
        final long rid = AppApplication.getCurrentUserRole(3023L).getId();
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The store is read under its lock, as it is written under it elsewhere in these
                // tests; the comments asked for are those on news_30231003 by the current role.
                synchronized (Feeds.store()) {
                    return Feeds.store().shell.comments("news_30231003", null, rid).size() == 1;
                }
            }
        }, 5000, "the comment did not reach the server");
        // Read once more to compare the stored comment with the typed text.
        assertEquals(comment, Feeds.store().shell.comments("news_30231003", null, rid).get(0).comment);
    }

    @Test
    public void tapOnTheLoadingRowUnderThePostsKeepsTheList() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        FeedListActivity list = Feeds.openTopicList(user.index);
        String text = "#活动栏# 午茶 " + System.nanoTime();
        Feeds.publishText(list, text);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Feeds.waitText(list.getWindow().getDecorView(), text, 5000);
        // the loading footer is the list's last row
        int footer = rows.getCount() - 1;
        // getCount includes header and footer rows, so count - 1 is the last row; one header, one
        // post and one footer give 3 and position 2.
        rows.performItemClick(null, footer, rows.getItemIdAtPosition(footer));
        // The tap must neither finish the list nor replace its rows, so the post is still first.
        assertFalse(list.isFinishing());
        assertEquals(text, Feeds.rows(rows).get(0).getFeedContentText().getText());
    }
}
