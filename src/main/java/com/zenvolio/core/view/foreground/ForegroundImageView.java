package com.zenvolio.core.view.foreground;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a drawable laid over the image (setForeground), e.g. a pressed highlight.
 */
public class ForegroundImageView extends ImageView {

    public ForegroundImageView(Context context) {
        super(context);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
