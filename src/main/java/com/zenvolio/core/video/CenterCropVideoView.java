package com.zenvolio.core.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that, after adjustVideoSize, measures itself to cover the given target area with the
 * video's aspect ratio (centre crop; the parent clips the overflow).
 */
public class CenterCropVideoView extends VideoView {

    private int measuredWidth;
    private int measuredHeight;

    public CenterCropVideoView(Context context) {
        super(context);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales the video size so that it covers targetWidth x targetHeight, then re-lays out.
     */
    public void adjustVideoSize(int videoWidth, int videoHeight, int targetWidth, int targetHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        float scale = Math.max((float) targetWidth / videoWidth, (float) targetHeight / videoHeight);
        measuredWidth = Math.round(videoWidth * scale);
        measuredHeight = Math.round(videoHeight * scale);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuredWidth > 0 && measuredHeight > 0) {
            setMeasuredDimension(measuredWidth, measuredHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
