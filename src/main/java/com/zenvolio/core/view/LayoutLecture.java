/*
 * Builds a horizontally scrolling row of text items, one per JZType, and keeps at most one of them
 * selected. setData rebuilds the row and wires each item's click, which first clears every
 * selection through cleanSelect, then marks both the type and its view as selected and passes the
 * type id, as a string, to the listener. The types list is kept so cleanSelect can reset the model
 * flags along with the views.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.video.bean.JZType;

import java.util.List;

/**
 * A row of lecture types; tapping one selects it and reports its id as text.
 */
public class LayoutLecture extends LinearLayout {

    public interface OnLectureClickListener {
        void onLectureClick(String lectureType);
    }

    /**
     * Holds the items; it sits inside a HorizontalScrollView so a long list scrolls instead of
     * being squeezed.
     */
    private final LinearLayout row;
    private List<JZType> types;

    public LayoutLecture(Context context) {
        this(context, null);
    }

    public LayoutLecture(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces all items on each call; a null list leaves the row empty, and a null listener still
     * lets taps change the selection.
     */
    public void setData(List<JZType> types, final OnLectureClickListener listener) {
        this.types = types;
        row.removeAllViews();
        if (types == null) {
            return;
        }
        // Items get 10dp left and right and half that, by integer division, top and bottom; e.g.
        // 25px gives 12px vertical.
        int padding = ScreenUtils.dpToPx(10);
        for (final JZType type : types) {
            final TextView item = new TextView(getContext());
            item.setText(type.getName());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first keeps the selection single: tapping B after A leaves only B
                    // flagged and colored.
                    cleanSelect();
                    type.setSelect(true);
                    item.setSelected(true);
                    item.setTextColor(0xFF3F8FE6);
                    if (listener != null) {
                        // The id goes through String.valueOf, so id 7 arrives as "7".
                        listener.onLectureClick(String.valueOf(type.getId()));
                    }
                }
            });
            item.setTextColor(0xFF666666);
            row.addView(item);
        }
    }

    /**
     * Resets every type's flag and every item's selected state and text color; every child of the
     * row is a TextView added by setData, which the cast relies on.
     */
    public void cleanSelect() {
        if (types != null) {
            for (JZType type : types) {
                type.setSelect(false);
            }
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            item.setSelected(false);
            item.setTextColor(0xFF666666);
        }
    }
}
