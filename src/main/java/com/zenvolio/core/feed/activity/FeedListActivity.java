/*
 * Shows one feed list whose source is chosen by the "type" extra. Type 1 reads a user id, type 2 a
 * club, and type 4 a topic subject with an optional club; any other type only gets the list
 * fragment. setupByType reads the extras for that type, sets the title and right icon, wires the
 * publish menu for types 2 and 4, and adds a FeedListFragment carrying the type. Publishing goes
 * from code 101 (images) or 102 (video) into the publish screen under code 100, with club id, logo
 * and subject attached. Each successful code-100 result increments publishedCount and updates the
 * list, and club lists also report that count, minus the feeds the fragment removed, as their
 * activity result.
 */
package com.zenvolio.core.feed.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.fragment.FeedListFragment;
import com.zenvolio.core.feed.view.FeedPublishView;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;

public class FeedListActivity extends TitleBarActivity implements FeedPublishView.OnItemClickListener {

    /**
     * Main-thread handler, used only to clear refreshPending after the double-tap window.
     */
    private Handler handler = new Handler();

    private FeedListFragment listFragment;

    private FeedPublishView publishView;

    private long clubId;
    private String clubLogo;
    private String subject;
    private long userId;

    /**
     * Taken from the "type" extra in onCreate before setupByType runs; it is 0 if the extra is
     * missing.
     */
    private int listType;

    /**
     * number of feeds published from this screen
     */
    private int publishedCount;
    /**
     * Read from the "id" extra as a boxed Long in onCreate. For type 4 it decides whether the
     * publish icon may stay visible.
     */
    private Long sourceId;

    private void setupByType() {
        switch (listType) {
            case 1:
                // Reads the same "id" extra as sourceId, kept here as the user whose feed is
                // shown.
                userId = getIntent().getLongExtra("id", 0);
                setTitle2(getIntent().getStringExtra("extra_title"));
                // Only the viewer's own feed gets the message icon, which onRightIconClick turns
                // into a jump to the notification center.
                if (userId == BaseApplication.getCurrentUserRole(interestId).getId()) {
                    setRightIconResource(R.drawable.appbar_message_selector);
                }
                break;

            case 2:             //club feed type
                clubId = getIntent().getLongExtra("club_id", 0);
                clubLogo = getIntent().getStringExtra("club_logo");
                // Role 4 is the default when the extra is absent, and that role gets no publish
                // icon.
                clubRole = getIntent().getIntExtra("club_role", 4);
                setTitle2("动态");
                if (clubRole != 4) {
                    setRightIconResource(R.drawable.appbar_publish_selector);
                }
                publishView = (FeedPublishView) findViewById(R.id.cv_feed);
                publishView.setOnItemClick(this);
                break;
            case 4:             //Topic feed type

                subject = getIntent().getStringExtra("subject");
                setTitle2("#" + subject + "#");

                clubId = getIntent().getLongExtra("club_id", 0);
                clubLogo = getIntent().getStringExtra("club_logo");
                clubRole = getIntent().getIntExtra("club_role", 4);
                // A topic that is not tied to a club (club id 0) always shows the publish icon;
                // inside a club, the role decides as it does for type 2.
                if (clubId == 0 || clubRole != 4) {
                    setRightIconResource(R.drawable.appbar_publish_selector);
                }
                // For source ids 9 and 10, the icon is hidden unless bit 0x400 of the role flag is
                // set. For example, a flag of 0x401 masks to 0x400, which equals 1024, so the icon
                // stays visible.
                if (sourceId == 9 || sourceId == 10) {
                    if ((BaseApplication.getCurrentUserRole(getInterestId2()).getFlag() & 0x400L) != 1024L) {
                        getRightIcon().setVisibility(View.GONE);
                    }
                }
                publishView = (FeedPublishView) findViewById(R.id.cv_feed);
                publishView.setOnItemClick(this);
                break;
        }
        // Every type, including unknown ones, gets a list fragment that carries listType.
        listFragment = new FeedListFragment();
        listFragment.setListType(listType);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, listFragment).commit();

        // Club role 1 switches the list to compact mode. This is set right after commit, which
        // schedules the add rather than running it immediately.
        if (listType == 2 && clubRole == 1) {
            listFragment.setCompactMode(true);
        }
    }

    /**
     * setResult only stores the result and does not finish the activity, so each call replaces the
     * count with a newer one. For example, 3 published and 1 removed gives 2.
     */
    private void returnPublishedCount() {
        Intent intent = new Intent();
        intent.putExtra("count", publishedCount - listFragment.getRemovedCount());
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onTextClick() {
        Intent intent = new Intent(FeedListActivity.this, FeedPublishActivity.class);
        intent.putExtra("from", "from_main_activity");
        intent.putExtra("club_id", clubId);
        intent.putExtra("club_logo", clubLogo);
        intent.putExtra("extra_subject", subject);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onImageClick() {
        CommonUtils.choosePhotos(FeedListActivity.this, 6, 101);
    }

    @Override
    public void onVideoClick() {
        CommonUtils.chooseVideo(FeedListActivity.this, false, 102);
    }

    @Override
    public void onRightIconClick() {
        // For topics the icon only opens the menu; for clubs it toggles the menu.
        if (listType == 4) {
            publishView.show();
        } else if (listType == 2) {
            // Club lists refresh the stored result before toggling, so the count reflects removals
            // made in the fragment since the last publish.
            returnPublishedCount();
            if (publishView.isShowing()) {
                publishView.hide();
            } else {
                publishView.show();
            }
        } else if (listType == 1) {
            // The broadcast is sent before opening the notification center with "from" 2. With
            // that value the center loads the latest notifications instead of showing unread ones
            // first.
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.app.FeedListFragment.read"));
            Intent intent = new Intent(FeedListActivity.this, FeedNotifyCenterActivity.class);
            intent.putExtra("from", 2);
            startActivity(intent);
        }
    }

    public String getSubject() {
        return subject;
    }

    public String getClubLogo() {
        return clubLogo;
    }

    @Override
    public void onTopViewClick() {
        // Two title taps within 500 ms scroll to the top and refresh. The first tap only arms the
        // flag, and the handler clears it after the delay.
        if (refreshPending) {
            listFragment.scrollToTopAndRefresh();
        } else {
            refreshPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPending = false;
                }
            }, 500);
        }
    }

    private boolean refreshPending;
    private int clubRole;

    public int getClubRole() {
        return clubRole;
    }

    public long getClubId() {
        return clubId;
    }

    // not getUserId(): that name is taken by Context (int getUserId())
    public long getListUserId() {
        return userId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The count goes up for every list type, before the list is updated, although
                    // only club lists report it back.
                    publishedCount++;
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("feed_string")) {
                        MyFeed feed = GsonUtil.gson.fromJson(data.getStringExtra("feed_string"), MyFeed.class);
                        listFragment.insertLocalFeed(feed);
                    } else {
                        listFragment.refreshFeeds();
                    }
                    // Club lists report the new count at once, so the result is already set if the
                    // user leaves with the back button.
                    if (listType == 2) {
                        returnPublishedCount();
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen image paths are forwarded unchanged, along with the club and
                    // topic context, so the post lands in this list's club or topic.
                    String[] paths = data.getStringArrayExtra("extra_multiple_images_path");
                    Intent intent = new Intent(FeedListActivity.this, FeedPublishActivity.class);
                    intent.putExtra("paths", paths);
                    intent.putExtra("from", "from_photo_choose");
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("club_logo", clubLogo);
                    intent.putExtra("extra_subject", subject);
                    startActivityForResult(intent, 100);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("extra_video_path");
                    int time = data.getIntExtra("extra_video_time", 0);
                    // A 640 by 480 thumbnail is saved under a file name based on the current time.
                    // Only its path is passed on, and the bitmap is recycled after saving.
                    Bitmap bitmap = VideoThumbnails.createScaledThumbnail(videoPath, 640, 480, 1);
                    String imagePath = BitmapUtils.saveImage(TimeUtils.getCurrentTime() + "", bitmap);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    Intent intent = new Intent(FeedListActivity.this, FeedPublishActivity.class);
                    intent.putExtra("url", videoPath);
                    intent.putExtra("imageUrl", imagePath);
                    intent.putExtra("时长", time);
                    intent.putExtra("from", "from_video_choose");
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("club_logo", clubLogo);
                    intent.putExtra("extra_subject", subject);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        listType = getIntent().getIntExtra("type", 0);
        // Read with the same key as the type-1 user id; it is 0 when the extra is absent.
        sourceId = getIntent().getLongExtra("id", 0l);
        setupByType();
    }
}
