/*
 * Builds its content in code: a vertically centred LinearLayout holding an image and a grey,
 * centred text 12 dp below it, both filled in through setBlank.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.util.ScreenUtils;

/**
 * Shown in place of an empty list: a picture above a line of text.
 */
public class BlankView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public BlankView(Context context) {
        this(context, null);
    }

    public BlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.dpToPx(12);
        addView(textView, lp);
    }

    /**
     * Sets both parts at once; pass a null drawable for a text-only view.
     */
    public void setBlank(String text, Drawable drawable) {
        textView.setText(text);
        imageView.setImageDrawable(drawable);
        // With no drawable the image is removed from layout, so the text alone is centred rather
        // than pushed down by an empty image.
        imageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }
}
