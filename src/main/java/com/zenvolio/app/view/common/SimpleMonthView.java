/*
 * Draws each day cell of a MonthView. The selected date gets a circle and the "选定" label, today
 * gets a circle and the "今天" label, and any other day is coloured by the selected flag. The day
 * number is then drawn at the cell centre with mDayPaint. The paints, sizes and dates come from
 * MonthView.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A calendar-like view displaying a specified month and the appropriate selectable day numbers.
 */
public class SimpleMonthView extends MonthView {

    public SimpleMonthView(Context context) {
        super(context);
    }

    public SimpleMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawDay(Canvas canvas, int year, int month, int day, int xCenter, int yCenter, int startX,
            int stopX, int startY, int stopY, boolean selected) {
        // This branch is checked before today, so a selected date that is also today gets only the
        // selected mark. It needs day, month and year to all match.
        if (mSelectedDate != null && mSelectedDate.day == day && mSelectedDate.year == year && mSelectedDate.month == month) {
            // Mark the selected date with a circle and a label
            canvas.drawCircle(xCenter, yCenter - mRowHeight / 3, mCircleRadius, mSelectedCirclePaint);
            // This colours only the number drawn at the end; the label uses mMarkTextPaint.
            mDayPaint.setColor(mSelectedTextColor);
            // The circle sits a third of a row above the cell centre, and the label baseline is
            // one radius plus mTextOffset below the circle's centre.
            canvas.drawText("选定", xCenter, yCenter - mRowHeight / 3 + mCircleRadius + mTextOffset, mMarkTextPaint);
        } else if (mShowToday && mToday == day) {
            // Mark today with a circle and a label
            mDayPaint.setColor(mTodayColor);
            // Today is matched only by the day of month against mToday; year and month are not
            // compared here.
            canvas.drawCircle(xCenter, yCenter - mRowHeight / 3, mCircleRadius, mTodayCirclePaint);
            canvas.drawText("今天", xCenter, yCenter - mRowHeight / 3 + mCircleRadius + mTextOffset, mMarkTextPaint);
        } else if (selected) {
            // In the remaining cases the selected parameter picks the enabled or the disabled
            // colour.
            mDayPaint.setColor(mEnabledColor);
        } else {
            mDayPaint.setColor(mDisabledColor);
        }

        // Draw text.
        canvas.drawText(String.format("%d", day), xCenter, yCenter, mDayPaint);

    }

}
