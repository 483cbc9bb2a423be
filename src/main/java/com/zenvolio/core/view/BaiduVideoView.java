/*
 * A BVideoView that, once it knows the video's pixel size, measures itself so the video covers the
 * space offered while keeping its aspect ratio, which may mean growing past that space in one
 * direction. setVideoWidthAndHeight stores the size and requests a layout. onMeasure then runs
 * calculateMeasuredDimension on the stored size and the offered size, and passes the result on as
 * exact specs. Until a positive size is set, measuring is left to the base class.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.cyberplayer.core.BVideoView;
import com.zenvolio.core.util.LogUtil2;

public class BaiduVideoView extends BVideoView {
    private static final String TAG = "CenterCropVideoView";
    /**
     * Results of the last calculateMeasuredDimension call, read by onMeasure.
     */
    private int measuredHeight;
    private int measuredWidth;
    /**
     * The video's pixel size from setVideoWidthAndHeight; 0 means not yet known.
     */
    private int videoHeight;
    private int videoWidth;

    public BaiduVideoView(Context context) {
        super(context);
    }

    public BaiduVideoView(Context context, AttributeSet attrs, String ak) {
        super(context, attrs, ak);
    }

    public BaiduVideoView(Context context, String ak) {
        super(context, ak);
    }

    public BaiduVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduVideoView(Context context, AttributeSet attrs, int defStyle, String ak) {
        super(context, attrs, defStyle, ak);
    }

    // Scales the video size so that it covers the target area (center crop)
    public void calculateMeasuredDimension(int videoWidth, int videoHeight, int targetWidth, int targetHeight) {
        if (videoWidth == targetWidth && videoHeight == targetHeight) {
            this.measuredWidth = targetWidth;
            this.measuredHeight = targetHeight;
        } else if (videoWidth > targetWidth && videoHeight < targetHeight) {
            this.measuredWidth = (int) ((((float) targetHeight) / ((float) videoHeight)) * videoWidth);
            this.measuredHeight = targetHeight;
        } else if (videoWidth < targetWidth && videoHeight > targetHeight) {
            this.measuredWidth = targetWidth;
            this.measuredHeight = (int) ((((float) targetWidth) / ((float) videoWidth)) * videoHeight);
        } else if ((videoWidth >= targetWidth && videoHeight >= targetHeight) || (videoWidth <= targetWidth && videoHeight <= targetHeight)) {
            float scaleX = ((float) videoWidth) / ((float) targetWidth);
            float scaleY = ((float) videoHeight) / ((float) targetHeight);
            if (scaleX > scaleY) {
                this.measuredWidth = (int) (((float) videoWidth) / scaleY);
                this.measuredHeight = targetHeight;
            } else if (scaleX == scaleY) {
                this.measuredWidth = targetWidth;
                this.measuredHeight = targetHeight;
            } else {
                this.measuredWidth = targetWidth;
                this.measuredHeight = (int) (((float) videoHeight) / scaleX);
            }
        }
        // Logs the inputs and the result at error level on every measure pass.
        LogUtil2.logError(TAG, "video width=" + videoWidth + " , video height=" + videoHeight + ", target width=" + targetWidth + ", target height=" + targetHeight + ", measured width=" + this.measuredWidth + ", measured height=" + this.measuredHeight);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int targetWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int targetHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Without a known video size there is nothing to scale, so the base class measures
        // normally.
        if (this.videoWidth <= 0 || this.videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        calculateMeasuredDimension(this.videoWidth, this.videoHeight, targetWidth, targetHeight);
        if (this.measuredWidth != 0 && this.measuredHeight != 0) {
            LogUtil2.logError(TAG, "setMeasuredDimension" + this.measuredWidth + " " + this.measuredHeight);
            // Exact specs force the computed size, which may be larger than the space the parent
            // offered.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(this.measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.measuredHeight, View.MeasureSpec.EXACTLY));
        }
    }

    public void setVideoWidthAndHeight(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Requesting a layout makes onMeasure run again with the new video size.
        requestLayout();
    }
}
