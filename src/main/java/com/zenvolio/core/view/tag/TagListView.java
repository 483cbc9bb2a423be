/*
 * Keeps a list of Tag objects and one TagView child per tag, added in the same order, and places
 * the children left to right, starting a new row when the next one would pass the right edge.
 * onMeasure and onLayout apply the same wrapping rule, so the height measured for the rows matches
 * where children are laid out. Every child uses this view as its click listener. A tap flips the
 * shared Tag's checked flag unless delete mode is on, then calls the OnTagClickListener.
 */
package com.zenvolio.core.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.core.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in rows that wrap to the next line when full. A tap reports the tag to the
 * OnTagClickListener and, unless the list is in delete mode, toggles its checked state.
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    private final List<Tag> tags = new ArrayList<>();
    private final int spacing = ScreenUtils.dpToPx(8);
    private OnTagClickListener onTagClickListener;
    private boolean deleteMode;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Returns the live list, not a copy; changing it does not add or remove views.
     */
    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<? extends Tag> newTags) {
        if (newTags != null) {
            // The copy is taken before clearTag empties tags, so passing getTags() itself still
            // re-adds every tag.
            newTags = new ArrayList<Tag>(newTags);
        }
        clearTag();
        if (newTags != null) {
            for (Tag tag : newTags) {
                addTag(tag);
            }
        }
    }

    public void addTag(Tag tag) {
        // The Tag object is shared with the caller, so later clicks change its checked flag in
        // place.
        tags.add(tag);
        TagView view = new TagView(getContext());
        view.bind(tag);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearTag() {
        tags.clear();
        removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Only TagViews created in addTag have this view as their click listener, so the cast
        // holds.
        TagView view = (TagView) v;
        Tag tag = view.getTagData();
        if (!deleteMode) {
            tag.setChecked(!tag.isChecked());
            view.setSelected(tag.isChecked());
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(view, tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, and every tag goes on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps the first tag on each row even when it is wider than the row.
            // With a 300 px row and 24 px spacing, tags of 120, 120 and 120 put x at 144 and then
            // 288; the third would reach 408, so it starts a second row.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // x counts a trailing gap after each tag, so the row width is x minus one spacing.
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is taken as given; otherwise the widest row plus padding, capped by an
        // at-most size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as onMeasure, shifted by the left padding, so rows break at the same tags
            // that were measured.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
