/*
 * A single-line, centred text view that takes its text, look and selected state from a Tag, and
 * keeps that Tag for click handlers to read back.
 */
package com.zenvolio.core.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zenvolio.core.util.ScreenUtils;

/**
 * The view of one Tag inside a TagListView.
 */
public class TagView extends TextView {

    private Tag tag;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    /**
     * Shows the tag: text, size, colour, background and padding.
     */
    public void bind(Tag tag) {
        this.tag = tag;
        setText(tag.getTitle());
        // A size or resource id of zero skips the call, leaving what the view already has; padding
        // is always set, the Tag's dp values converted to pixels, with 3 dp above and below.
        if (tag.getTextSize() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.getTextSize());
        }
        if (tag.getTextColorResId() != 0) {
            setTextColor(getResources().getColor(tag.getTextColorResId()));
        }
        if (tag.getBackgroundResId() != 0) {
            setBackgroundResource(tag.getBackgroundResId());
        }
        int vertical = ScreenUtils.dpToPx(3);
        setPadding(ScreenUtils.dpToPx(tag.getPaddingLeft()), vertical,
                ScreenUtils.dpToPx(tag.getPaddingRight()), vertical);
        // Selected mirrors checked, so a state-list background or colour can show it; TagListView
        // updates both together on a click.
        setSelected(tag.isChecked());
    }

    public Tag getTagData() {
        return tag;
    }
}
