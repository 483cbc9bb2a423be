/*
 * Lets TextureView measure normally, then, once a positive width:height ratio is set, keeps the
 * measured width and derives the height from it.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that keeps a width:height ratio once one is set (camera previews).
 */
public class RatioTextureView extends TextureView {

    private int ratioWidth;
    private int ratioHeight;

    public RatioTextureView(Context context) {
        super(context);
    }

    public RatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The arguments are a ratio, not pixels; e.g. 4 and 3 work the same as 1440 and 1080.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until both parts are positive the plain measurement stands.
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = getMeasuredWidth();
            // Integer math: width 1080 with 4:3 gives 1080 * 3 / 4 = 810.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
