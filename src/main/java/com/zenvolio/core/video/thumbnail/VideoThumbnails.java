/*
 * Wraps ThumbnailUtils to grab a video frame as a Bitmap, either at the size kind selects or
 * cropped and scaled to width by height.
 */
package com.zenvolio.core.video.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class VideoThumbnails {

    public static Bitmap createFrameThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    public static Bitmap createScaledThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // The intermediate frame is recycled once a new bitmap is made.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

}
