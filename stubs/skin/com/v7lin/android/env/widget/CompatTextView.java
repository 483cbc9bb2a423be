// Stand-in for the v7lin android-env skin library (GitHub only, not served by a registry).
package com.v7lin.android.env.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that the skin library can restyle; here a plain TextView.
 */
public class CompatTextView extends TextView {

    public CompatTextView(Context context) {
        super(context);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
