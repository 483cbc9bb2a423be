/*
 * Tests the content tabs on another role's profile page, driving the app under Robolectric through
 * AppRun and checking what the server's store holds through Ui.store(). Each test first gives an
 * author role some content, either by publishing through the app's screens or by writing rooms or
 * posts straight into the store. A second user then signs up and opens the author's page through
 * RoleIntentFactory. The tests wait with AppRun.until or pump, then check which tab view is
 * visible and what the shared rv_user_info list shows. They also check how many rows and footers
 * the list carries.
 */
package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.stub.server.store.FeedStore;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** UserInfoFragment, the content tabs under another role's profile: its videos and its posts. */
public class ProfileContentTest extends AppTest {

    @Test
    public void postsTabListsTheRolesPosts() throws Exception {
        SignUp author = SignUp.newUser();
        // Read right after the author signs up and before the reader does, so this is the author's
        // role and not the reader's.
        long authorRid = AppApplication.getCurrentRole(3023).getId();
        // The nanoTime suffix makes the text unlikely to match a post from another test, so the
        // later lookup finds this post, e.g. a nanoTime ending in 4321 gives 晨起打坐4321.
        String text = "晨起打坐" + System.nanoTime() % 10000;
        // the author posts on the discover tab's topic list ("活动栏", as its last page opens it)
        author.index.startActivity(new Intent(author.index, FeedListActivity.class)
                .putExtra("type", 4).putExtra("subject", "活动栏").putExtra("id", 9L));
        FeedListActivity topics = AppRun.waitFor(FeedListActivity.class, 5000);
        AppRun.pump(600);
        // The top-right icon opens the publish choices; the text entry is then hit with a real
        // down/up touch through Ui.tap, because performClick alone would not reach a view that
        // reads touches.
        topics.findViewById(R.id.rightIcon).performClick();
        AppRun.pump(700);
        Ui.tap(topics.findViewById(R.id.feedPublishTextLL));
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        ((EditText) publish.findViewById(R.id.etText)).append(text);
        publish.findViewById(R.id.rightTextView).performClick();
        // The send is asynchronous, so the test polls the store for up to 10 s; the exact count of
        // 1 below also fails if the post was sent twice.
        AppRun.until("the published post on the server", 10000, () -> Ui.store().feeds.countBySender(authorRid) > 0);
        assertEquals(1, Ui.store().feeds.countBySender(authorRid));

        SignUp reader = SignUp.newUser();
        // The reader is now the current user, so the page opens as a visitor's view of the author.
        reader.index.startActivity(RoleIntentFactory.createRoleIntent(reader.index, authorRid));
        PersonalProfileActivity page = AppRun.waitFor(PersonalProfileActivity.class, 3000);
        AppRun.pump(1500);
        // the first tab (videos): the author has none
        assertEquals(View.VISIBLE, page.findViewById(R.id.blanView).getVisibility());
        page.findViewById(R.id.tv_wz).performClick();
        AppRun.pump(1500);
        // Both tabs fill this one list; the posts tab only changes what it holds.
        ListView posts = (ListView) page.findViewById(R.id.rv_user_info);
        assertEquals(View.VISIBLE, posts.getVisibility());
        // The dump of the list is the failure message, so a missing row shows what the list held
        // instead.
        assertNotNull(AppRun.dump(posts), Ui.text(posts, text));
    }

    @Test
    public void switchingTheVideoTabsKeepsOneLoadingRow() throws Exception {
        Store store = Ui.store();
        long authorRid;
        // The role and both rooms are written while holding the store's monitor, so other code
        // that synchronizes on the store sees either none or all of them.
        synchronized (store) {
            authorRid = store.createRole(store.createUser("v" + System.nanoTime(), "pw123456"), 3023L, "师" + System.nanoTime() % 100000, 1, "").id;
            store.feeds.addRoom(null, authorRid, 3023L).title = "晨坐";
            FeedStore.Room talk = store.feeds.addRoom(null, authorRid, 3023L);
            talk.title = "夜讲";
            // lectureType 1 puts this room under the second video tab (tv_jz); the first room,
            // left at its default, stays under the first tab (tv_cx), as the waits below expect.
            talk.lectureType = 1;
        }
        SignUp reader = SignUp.newUser();
        reader.index.startActivity(RoleIntentFactory.createRoleIntent(reader.index, authorRid));
        PersonalProfileActivity page = AppRun.waitFor(PersonalProfileActivity.class, 3000);
        ListView videos = (ListView) page.findViewById(R.id.rv_user_info);
        AppRun.until("the first tab's video", 5000, () -> Ui.text(videos, "晨坐") != null);
        // each tap loads its tab's first page again
        page.findViewById(R.id.tv_jz).performClick();
        AppRun.until("the second tab's video", 5000, () -> Ui.text(videos, "夜讲") != null);
        page.findViewById(R.id.tv_cx).performClick();
        AppRun.until("the first tab's video again", 5000, () -> Ui.text(videos, "晨坐") != null);
        // Three loads ran on the same list: first tab, second tab, first tab again. Exactly one
        // footer means the loads did not each stack a loading row.
        assertEquals(1, videos.getFooterViewsCount());
    }

    @Test
    public void postsTabTappedAgainAndScrolledListsEachPostOnceInPlace() throws Exception {
        Store store = Ui.store();
        long authorRid;
        synchronized (store) {
            authorRid = store.createRole(store.createUser("w" + System.nanoTime(), "pw123456"), 3023L, "师" + System.nanoTime() % 100000, 1, "").id;
            // 21 posts are one more than the page size these checks assume, so a second page with
            // a single post exists.
            for (int i = 0; i < 21; i++) {
                store.feeds.addPost(authorRid, 1, "{\"text\":\"帖" + i + "\"}", "帖" + i);
            }
        }
        SignUp reader = SignUp.newUser();
        reader.index.startActivity(RoleIntentFactory.createRoleIntent(reader.index, authorRid));
        PersonalProfileActivity page = AppRun.waitFor(PersonalProfileActivity.class, 3000);
        ListView posts = (ListView) page.findViewById(R.id.rv_user_info);
        AppRun.pump(1500);
        page.findViewById(R.id.tv_wz).performClick();
        // The first page is 20 posts plus the loading footer, and ListView counts the footer,
        // which gives 21.
        AppRun.until("the first 20 posts", 5000, () -> posts.getCount() == 21);
        // a second tap loads the newest posts again: they replace the list
        page.findViewById(R.id.tv_wz).performClick();
        AppRun.pump(1500);
        // Still 21 and not 41: the reload replaced the 20 rows instead of adding to them.
        assertEquals(21, posts.getCount());
        // at the end the next batch is added under the posts, the list staying where it was
        posts.setSelection(posts.getCount() - 1);
        // 21 posts plus the footer gives 22 once the single remaining post arrives.
        AppRun.until("the 21st post", 5000, () -> posts.getCount() == 22);
        AppRun.pump(300);
        // A first visible position above 0 shows the list kept its scroll and did not jump back to
        // the top when the rows were added.
        assertTrue(posts.getFirstVisiblePosition() > 0);
        assertEquals(1, posts.getFooterViewsCount());
    }
}
