/*
 * A ProgressBar whose one- and two-argument constructors force the platform's horizontal style, so
 * it draws as a bar even when the layout names no style.
 */
package com.zenvolio.core.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 视频录制进度条（水平进度条，最大值在布局中设置）
 */
public class VideoRecordProgressBar extends ProgressBar {

    public VideoRecordProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public VideoRecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Uses the caller's style attribute instead of the horizontal one.
     */
    public VideoRecordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
