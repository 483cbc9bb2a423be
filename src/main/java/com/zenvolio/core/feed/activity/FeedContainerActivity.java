/*
 * Hosts a paged feed fragment and a publish menu. Tapping the title-bar right icon toggles the
 * menu, whose text, image and video choices start a publish screen or a picker. Picker results
 * return under request code 101 (images) or 102 (video), become extras for the publish screen, and
 * that screen is then started under code 100. A successful code-100 result goes to the pager's
 * current list fragment, which either inserts the returned feed locally or reloads from the
 * server.
 */
package com.zenvolio.core.feed.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.fragment.FeedListFragment;
import com.zenvolio.core.feed.fragment.FeedPagerFragment;
import com.zenvolio.core.feed.view.FeedPublishView;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;

public class FeedContainerActivity extends TitleBarActivity {

    private FeedPublishView publishView;
    private FeedPagerFragment feedFragment;

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // A second tap hides the menu that the first tap opened.
        if (publishView.isShowing()) {
            publishView.hide();
        } else {
            publishView.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The pager may have no list fragment at this moment, and then the publish
                    // result is dropped without any refresh.
                    FeedListFragment feedListFragment = feedFragment.getFeedFragment();
                    if (feedListFragment != null) {
                        // If the publish screen returns the new feed as JSON, the list can show it
                        // at once; otherwise the whole list is reloaded.
                        if (data != null && data.getExtras() != null && data.getExtras().containsKey("feed_string")) {
                            MyFeed feed = GsonUtil.gson.fromJson(data.getStringExtra("feed_string"), MyFeed.class);
                            feedListFragment.insertLocalFeed(feed);
                        } else {
                            feedListFragment.refreshFeeds();
                        }
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen image paths are passed unchanged to the publish screen, and its
                    // result comes back under code 100 like a text post.
                    String[] paths = data.getStringArrayExtra("extra_multiple_images_path");
                    Intent intent = new Intent(FeedContainerActivity.this, FeedPublishActivity.class);
                    intent.putExtra("paths", paths);
                    intent.putExtra("from", "from_photo_choose");
                    startActivityForResult(intent, 100);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("extra_video_path");
                    int time = data.getIntExtra("extra_video_time", 0);
                    // A 640 by 480 thumbnail is taken from the chosen video and written to a file
                    // named after the current time. Only the file path travels in the intent, not
                    // the bitmap.
                    Bitmap bitmap = VideoThumbnails.createScaledThumbnail(videoPath, 640, 480, 1);
                    String imagePath = BitmapUtils.saveImage(TimeUtils.getCurrentTime() + "", bitmap);
                    // The bitmap is only needed to write the file, so it is recycled right after
                    // saving.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    Intent intent = new Intent(FeedContainerActivity.this, FeedPublishActivity.class);
                    intent.putExtra("url", videoPath);
                    intent.putExtra("imageUrl", imagePath);
                    intent.putExtra("时长", time);
                    intent.putExtra("from", "from_video_choose");
                    // Code 100 is used here too, so every publish path, whether text, images or
                    // video, ends in the code-100 branch above.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_container);
        setTitle2("动态");
        setRightIconResource(R.drawable.appbar_publish_selector);

        // After a recreate, the fragment manager has already restored the pager, so it is looked
        // up instead of adding a second one.
        if (savedInstanceState != null) {
            feedFragment = (FeedPagerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // This runs on first launch, and also when restoration found nothing in the container.
        if (feedFragment == null) {
            feedFragment = new FeedPagerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, feedFragment).commit();
        }
        // The tab setup is not saved with the fragment, so a restored one needs it again.
        feedFragment.resetTabs(2);
        publishView = (FeedPublishView) findViewById(R.id.feedPublishView);
        publishView.setOnItemClick(new FeedPublishView.OnItemClickListener() {
            @Override
            public void onTextClick() {
                Intent intent = new Intent(FeedContainerActivity.this, FeedPublishActivity.class);
                intent.putExtra("from", "from_main_activity");
                startActivityForResult(intent, 100);
            }

            @Override
            public void onImageClick() {
                // The picked images come back under code 101 and are handled in onActivityResult.
                CommonUtils.choosePhotos(FeedContainerActivity.this, 6, 101);
            }

            @Override
            public void onVideoClick() {
                // The picked video comes back under code 102, where its thumbnail is made before
                // publishing.
                CommonUtils.chooseVideo(FeedContainerActivity.this, false, 102);
            }
        });
    }
}
