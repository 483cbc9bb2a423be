/*
 * Covers the publish screen: an image post sent from the topic list, choosing and searching
 * topics, and the "#" trigger. The image test sets up object storage first, answers the picker
 * with a generated picture, publishes, and then checks the stored post, the first bytes of the
 * uploaded file and the image viewer opened from the list. The topic tests start
 * FeedPublishActivity directly from the index activity with the extras the list sets, then drive
 * FeedSubjectListActivity and check either the text field, the count of launches or the filtered
 * rows.
 */
package com.zenvolio.app3023.feed;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.image.imagepicker.ImagePagerActivity;
import com.zenvolio.core.image.imagepicker.ImagePickerActivity;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedPublishTest extends AppTest {

    @Test
    public void imagePostUploadsItsPicturesThenPublishes() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        list.findViewById(R.id.rightIcon).performClick();
        // Lets the publish menu opened by rightIcon appear before its image item is tapped.
        Feeds.pass(700);
        Feeds.tap(list.findViewById(R.id.feedPublishImageLL));
        // The picker is only started, never run: the test reads the Intent it was started with,
        // checks its limit of 6 pictures and answers it itself.
        Intent picker = Feeds.startedForResult(list, ImagePickerActivity.class);
        assertEquals(6, picker.getIntExtra("extra_multiple_select_max_count", 0));
        File picture = Feeds.picture(0xff3399cc);
        // The faked result carries one file path under extra_multiple_images_path, which is what
        // brings up the publish screen waited for next.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_multiple_images_path", new String[]{picture.getPath()}));

        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        String text = "#活动栏# 山色 " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.etText)).append(text);
        publish.findViewById(R.id.rightTextView).performClick();
        // The publish screen's result is handed back to the list, so the list goes on to upload
        // and send the post.
        Feeds.returnResult(list, publish);

        FeedStore.Post post = Feeds.waitPost(rid, text, 10000);
        // The stored type is 2 for this image post, while the text-only post in FeedTimelineTest
        // is stored as 1.
        assertEquals(2, post.type);
        // content is JSON whose images array must hold exactly the one uploaded address.
        JsonArray images = new JsonParser().parse(post.content).getAsJsonObject().getAsJsonArray("images");
        assertEquals(1, images.size());
        String url = images.get(0).getAsString();
        assertTrue(url, url.startsWith("http://oss."));
        // the object store gives the uploaded (compressed, JPEG) picture back under that address
        InputStream in = new URL(url).openStream();
        // A JPEG file starts with the bytes 0xFF 0xD8, so reading two bytes is enough to show the
        // uploaded file is a JPEG.
        byte[] head = new byte[2];
        assertEquals(2, in.read(head));
        in.close();
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);

        // the listed post's picture opens the image viewer on the uploaded picture
        com.handmark.pulltorefresh.library.PullToRefreshListView pull =
                (com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        // rows and id are final so the Callables below can capture them.
        final android.widget.ListView rows = pull.getRefreshableView();
        final long id = post.id;
        // the local post has taken the server's id, then the list is pulled
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Row 0 must carry the server's id and no longer be marked local before the list
                // is pulled.
                return Feeds.rows(rows).get(0).getFeedId() == id && !Feeds.rows(rows).get(0).isLocalFeed();
            }
        }, 5000, "the local post did not take the server's id");
        Feeds.pullDown(pull);
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // After the pull, row 0 must again be this post, with its first image an http
                // address.
                return !Feeds.rows(rows).isEmpty() && Feeds.rows(rows).get(0).getFeedId() == id
                        && Feeds.rows(rows).get(0).getFeedContentImage().getImages()[0].startsWith("http");
            }
        }, 5000, "the sent post is not listed first");
        Feeds.pass(300);
        // The child index subtracts the first visible position from the header count, pointing at
        // adapter row 0; with one header and first visible position 0 that is child 1.
        android.view.View shown = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition())
                .findViewById(R.id.ivPicture);
        shown.performClick();
        ImagePagerActivity viewer = AppRun.waitFor(ImagePagerActivity.class, 3000);
        // The viewer is opened on the same server address that was stored in the post.
        assertEquals(url, viewer.getIntent().getStringArrayExtra("extra_images_path")[0]);
        Feeds.pass(1000);
        assertTrue(viewer.findViewById(R.id.viewPager) != null);
    }

    @Test
    public void topicPickerInsertsTheChosenTopic() throws Exception {
        com.zenvolio.app.activity.IndexActivity index = AppRun.index();
        // the Intent FeedListActivity's text item builds
        index.startActivity(new Intent(index, FeedPublishActivity.class).putExtra("from", "from_main_activity")
                .putExtra("club_id", 0L).putExtra("extra_subject", "活动栏"));
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        publish.findViewById(R.id.ivSubject).performClick();
        com.zenvolio.core.feed.activity.FeedSubjectListActivity topics =
                AppRun.waitFor(com.zenvolio.core.feed.activity.FeedSubjectListActivity.class, 3000);
        // the server's topics of the interest
        Feeds.waitText(topics.getWindow().getDecorView(), "摄影", 3000);
        android.widget.ListView rows = (android.widget.ListView) topics.findViewById(R.id.lv);
        // Each row equal to the topic is clicked; the search goes by value because the row's
        // position depends on the order the server returns.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("摄影".equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        // Handing the topic list's result back is what lets the publish screen insert the topic;
        // the check only needs the text to contain the topic followed by "#".
        Feeds.returnResult(publish, topics);
        assertTrue(((EditText) publish.findViewById(R.id.etText)).getText().toString().contains("摄影#"));
    }

    /** A "#" typed as the first character opens the topic list once. */
    @Test
    public void hashTypedFirstOpensTheTopicsOnce() throws Exception {
        com.zenvolio.app.activity.IndexActivity index = AppRun.index();
        index.startActivity(new Intent(index, FeedPublishActivity.class).putExtra("from", "from_main_activity")
                .putExtra("club_id", 0L));
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        ((EditText) publish.findViewById(R.id.etText)).append("#");
        // A short pass so whatever the typed "#" starts is recorded before counting.
        Feeds.pass(200);
        int opened = 0;
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Drains every activity started for result by the publish screen and counts only
        // FeedSubjectListActivity, so a second launch from the same "#" would make the count 2.
        while ((started = shadowOf(publish).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent().getClassName().equals(
                    com.zenvolio.core.feed.activity.FeedSubjectListActivity.class.getName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
    }

    @Test
    public void topicSearchListsOnlyTheMatchingTopics() throws Exception {
        com.zenvolio.app.activity.IndexActivity index = AppRun.index();
        index.startActivity(new Intent(index, FeedPublishActivity.class).putExtra("from", "from_main_activity")
                .putExtra("club_id", 0L));
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        publish.findViewById(R.id.ivSubject).performClick();
        com.zenvolio.core.feed.activity.FeedSubjectListActivity topics =
                AppRun.waitFor(com.zenvolio.core.feed.activity.FeedSubjectListActivity.class, 3000);
        Feeds.waitText(topics.getWindow().getDecorView(), "摄影", 3000);
        final android.widget.ListView rows = (android.widget.ListView) topics.findViewById(R.id.lv);
        ((EditText) topics.findViewById(R.id.etSearch)).setText("摄影");
        // The check fails on an empty list, so it cannot pass before results arrive, and fails
        // while any row lacks the search word.
        Feeds.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (rows.getAdapter().getCount() == 0) {
                    return false;
                }
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    // Rows are plain strings, as the topic picker test also treats them.
                    if (!((String) rows.getAdapter().getItem(i)).contains("摄影")) {
                        return false;
                    }
                }
                return true;
            }
        }, 5000, "the list still holds topics of the earlier search");
    }
}
