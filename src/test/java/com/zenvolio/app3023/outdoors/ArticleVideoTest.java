/*
 * Tests how the meet-up article editor takes media. One test feeds the video picker a fake
 * media-store row plus decoder metadata, then checks the picked clip's path and duration in the
 * article. The other test gives a picture a place, saves the article back to the publish form, and
 * picks the same picture again in a reopened editor. Both tests reach the editor the same way:
 * hub, then the publish form, then its details button. The items are read from
 * ArticleWriteAdapter's list that excludes controller items.
 */
package com.zenvolio.app3023.outdoors;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.zenvolio.app.module.outdoors.activity.ArticleWriteActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.outdoors.activity.TogetherPublishActivity;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.image.imagepicker.ImagePickerActivity;
import com.zenvolio.core.video.videopicker.VideoPickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** A meet-up's details: a video picked from the phone's videos (the picker's grid) for the article; a placed picture picked again. */
public class ArticleVideoTest extends AppTest {

    /** The phone's media store: one video {path, id, duration ms, size}. */
    static final class MediaStoreVideos extends ContentProvider {
        /**
         * The single row of column values; its order must match the projection the picker queries
         * with.
         */
        final Object[] video;

        /**
         * Stores the varargs array as given, with no copy and no check of its length.
         */
        MediaStoreVideos(Object... video) {
            this.video = video;
        }

        /**
         * Returning true reports the provider as ready, which query needs before it is used.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, selection and order, so every query to this authority returns the same
         * one-row cursor. Its columns are named by whatever projection the caller passes.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(video);
            return c;
        }

        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }

        /**
         * Writes, deletes and updates are ignored; the picker only reads.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Reports zero rows deleted.
         */
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /**
         * Reports zero rows updated.
         */
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoPickedForTheArticle() throws Exception {
        // Opens the outdoor hub as a member; its rightIcon leads to the publish form.
        OutdoorsActivity hub = MatesTest.hub(Trail.member());
        hub.findViewById(R.id.rightIcon).performClick();
        TogetherPublishActivity form = AppRun.waitFor(TogetherPublishActivity.class, 3000);
        form.findViewById(R.id.event_details).performClick();
        ArticleWriteActivity article = AppRun.waitFor(ArticleWriteActivity.class, 3000);

        // a 4 s clip on the phone, which the decoder reads a frame of
        File clip = new File(article.getCacheDir(), "walk" + System.nanoTime() + ".mp4");
        // Writes 4096 zero bytes so the file exists and has a non-zero length for the provider's
        // size column.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        // Registers the fake provider under the media store authority, so the picker's video query
        // returns this one clip.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new MediaStoreVideos(clip.getPath(), 1L, 4000L, clip.length()));
        // A 64 by 48 bitmap used as the decoded frame; its size matches the width and height
        // metadata below.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The frame is keyed at 2,000,000 microseconds, which is 2 s and the midpoint of the 4000
        // ms clip.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2000000L, frame);

        RecyclerView items = Trail.layout((RecyclerView) article.findViewById(R.id.recyclerView));
        // The last child of the item list is the controller row that holds the add buttons.
        items.getChildAt(items.getChildCount() - 1).findViewById(R.id.addVideoTv).performClick();
        VideoPickerActivity picker = AppRun.waitFor(VideoPickerActivity.class, 3000);
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        Trail.until(5000, () -> grid.getAdapter().getCount() == 2); // the recorder cell, the clip
        Trail.layout(grid);
        // Position 0 is the recorder cell, so position 1 is the clip.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Trail.result(article, picker);

        // the article's first item is the clip (4 s): a video row
        assertEquals(3, Trail.layout(items).findViewHolderForAdapterPosition(0).getItemViewType()); // ArticleItem.VIDEO
        ArticleWriteAdapter.ArticleItem item = ((ArticleWriteAdapter) items.getAdapter()).getNonControllerItems().get(0);
        assertEquals(clip.getPath(), item.getLocalPath());
        // 4000 appears both in the provider row's duration and in the retriever metadata, so
        // either source gives this value.
        assertEquals(4000, item.getVideoDuration());
    }

    /** A picture given a place, kept by the form, then picked again when the article is opened once more. */
    @Test
    public void placedPicturePickedAgain() throws Exception {
        OutdoorsActivity hub = MatesTest.hub(Trail.member());
        hub.findViewById(R.id.rightIcon).performClick();
        TogetherPublishActivity form = AppRun.waitFor(TogetherPublishActivity.class, 3000);
        form.findViewById(R.id.event_details).performClick();
        ArticleWriteActivity article = AppRun.waitFor(ArticleWriteActivity.class, 3000);
        // Makes a local picture filled with the given ARGB color and returns its path.
        String picture = Trail.image(0xff447788);
        RecyclerView items = Trail.layout((RecyclerView) article.findViewById(R.id.recyclerView));
        items.getChildAt(items.getChildCount() - 1).findViewById(R.id.addImageTv).performClick();
        // Answers the image picker with a one-path array under the extra the editor reads.
        Trail.answer(article, ImagePickerActivity.class, new Intent().putExtra("extra_multiple_images_path", new String[]{picture}));
        // The new picture is item 0; its location button opens the map screen, which is answered
        // with a place name and coordinates.
        Trail.layout(items).getChildAt(0).findViewById(R.id.locationIv).performClick();
        Trail.answer(article, MapShowActivity.class, new Intent().putExtra("location", "灵隐寺").putExtra("lat", 30.24).putExtra("lng", 120.1));
        // Saving makes the editor finish; the wait allows up to 10 s for the save to complete.
        article.findViewById(R.id.rightTextView).performClick();
        Trail.until(10000, () -> article.isFinishing());
        // Hands the finished editor's result back to the form, so the form keeps the article
        // before the editor is opened again.
        Trail.result(form, article);

        form.findViewById(R.id.event_details).performClick();
        ArticleWriteActivity again = AppRun.waitFor(ArticleWriteActivity.class, 3000);
        RecyclerView kept = Trail.layout((RecyclerView) again.findViewById(R.id.recyclerView));
        kept.getChildAt(kept.getChildCount() - 1).findViewById(R.id.addImageTv).performClick();
        Trail.answer(again, ImagePickerActivity.class, new Intent().putExtra("extra_multiple_images_path", new String[]{picture}));
        // Index 1 is the second pick, because the kept picture from the first session fills index
        // 0.
        ArticleWriteAdapter.ArticleItem added = ((ArticleWriteAdapter) kept.getAdapter()).getNonControllerItems().get(1);
        assertEquals(picture, added.getLocalPath());
        // The same path picked again comes back with the place and coordinates given the first
        // time, compared to within 1e-9.
        assertEquals("灵隐寺", added.getDescription());
        assertEquals(30.24, added.getLatitude(), 1e-9);
        assertEquals(120.1, added.getLongitude(), 1e-9);
    }
}
