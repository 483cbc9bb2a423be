/*
 * Lays out and hit-tests one calendar month for subclasses that paint the days. setMonth works out
 * the grid from the year, month and week start: how many days, how many blank cells come before
 * the 1st, and how many rows. onMeasure sizes the view from the row count. onDraw hands each day's
 * cell bounds to drawDay, and onTouchEvent maps a tap back to a day through dayAt. A day can be
 * picked only if it is inside the range bounds and passes the optional DayEnableFactory, and the
 * same check decides both how a day is drawn and whether a tap on it is reported.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenvolio.app.module.outdoors.bean.CalendarDay;

import java.util.Calendar;
import java.util.HashMap;

/**
 * One month as a grid of day numbers, one row per week. The month and its bounds come from
 * setMonthParams: "year", "month" (0-based), "week_start" (Calendar.SUNDAY ...), "range_min" and
 * "range_max" (first and last day that can be picked in this month, -1 for none) and
 * "selected_day" (a CalendarDay). Subclasses draw each day in drawDay.
 */
public abstract class MonthView extends View {

    /**
     * Asked only about days that already pass the range_min/range_max check; with no factory set,
     * every day in range can be picked.
     */
    public interface DayEnableFactory {
        boolean isDayEnabled(int year, int month, int day);
    }

    public interface OnDayClickListener {
        void onDayClick(MonthView view, CalendarDay day);
    }

    public interface OnYearAndMonthChangeListener {
        void onYearAndMonthChange(String currentYearAndMonth);
    }

    /**
     * Caps the grid height; a month whose 1st falls on the last weekday column and that has 31
     * days needs (6 + 31 + 6) / 7 = 6 rows, so the cap is the largest grid the formula in setMonth
     * gives.
     */
    private static final int MAX_ROWS = 6;
    private static final int DAYS_IN_WEEK = 7;

    protected CalendarDay mSelectedDate;
    protected int mRowHeight;
    protected int mCircleRadius;
    protected int mTextOffset;
    /**
     * Day number of today when this view shows the current month, otherwise -1 so it matches no
     * day.
     */
    protected int mToday = -1;
    protected boolean mShowToday;

    protected Paint mDayPaint;
    protected Paint mMarkTextPaint;
    protected Paint mSelectedCirclePaint;
    protected Paint mTodayCirclePaint;

    protected int mSelectedTextColor = Color.WHITE;
    protected int mTodayColor = Color.rgb(0x1E, 0x88, 0xE5);
    protected int mEnabledColor = Color.rgb(0x33, 0x33, 0x33);
    protected int mDisabledColor = Color.rgb(0xBB, 0xBB, 0xBB);

    private int year;
    private int month;
    private int weekStart = Calendar.SUNDAY;
    /**
     * -1 means no lower bound; rangeMax uses -1 the same way for no upper bound.
     */
    private int rangeMin = -1;
    private int rangeMax = -1;
    private int daysInMonth;
    /**
     * Number of blank cells before the 1st in the first row, from 0 to 6.
     */
    private int dayOffset;
    private int rows;

    private DayEnableFactory dayEnableFactory;
    private OnDayClickListener onDayClickListener;
    private OnYearAndMonthChangeListener onYearAndMonthChangeListener;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sizes are converted from dp/sp with the display metrics, so cells and text scale with
        // screen density.
        mRowHeight = dp(52);
        mCircleRadius = dp(14);
        mTextOffset = dp(12);

        mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setTextSize(sp(15));

        mMarkTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkTextPaint.setTextAlign(Paint.Align.CENTER);
        mMarkTextPaint.setTextSize(sp(10));
        mMarkTextPaint.setColor(mTodayColor);

        mSelectedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedCirclePaint.setStyle(Paint.Style.FILL);
        mSelectedCirclePaint.setColor(mTodayColor);

        mTodayCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTodayCirclePaint.setStyle(Paint.Style.STROKE);
        mTodayCirclePaint.setStrokeWidth(dp(1));
        mTodayCirclePaint.setColor(mTodayColor);

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // Starts on the current month so the grid values are set even before setMonthParams is
        // called.
        setMonth(now.year, now.month);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setDayIsEnableFactory(DayEnableFactory factory) {
        this.dayEnableFactory = factory;
        invalidate();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    public void setOnYearAndMonthChangeListener(OnYearAndMonthChangeListener listener) {
        this.onYearAndMonthChangeListener = listener;
    }

    public void setMonthParams(HashMap<String, Object> params) {
        // week_start keeps its earlier value when the key is absent, but the range bounds are
        // reset to -1 and the selected day to null on every call. Present values must be Integers
        // (a CalendarDay for selected_day), or the cast throws.
        if (params.containsKey("week_start")) {
            weekStart = (Integer) params.get("week_start");
        }
        rangeMin = params.containsKey("range_min") ? (Integer) params.get("range_min") : -1;
        rangeMax = params.containsKey("range_max") ? (Integer) params.get("range_max") : -1;
        mSelectedDate = (CalendarDay) params.get("selected_day");
        // A missing year or month keeps the one shown now.
        int newYear = params.containsKey("year") ? (Integer) params.get("year") : year;
        int newMonth = params.containsKey("month") ? (Integer) params.get("month") : month;
        // weekStart has to be stored before this call, because setMonth uses it for dayOffset.
        setMonth(newYear, newMonth);
        // Needed because the new month may have a different row count and so a different height.
        requestLayout();
    }

    private void setMonth(int newYear, int newMonth) {
        year = newYear;
        month = newMonth;
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current time fields, so only year, month and day 1 take part in
        // the date math.
        calendar.clear();
        calendar.set(year, month, 1);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: the 1st is a Wednesday (DAY_OF_WEEK 4) and week_start is SUNDAY (1), so (4 - 1
        // + 7) % 7 = 3 blank cells. With week_start MONDAY (2) it is (4 - 2 + 7) % 7 = 2. Adding 7
        // keeps the value non-negative when the 1st comes before weekStart.
        dayOffset = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        // Rounds the filled cells up to whole weeks; with 3 blank cells and 31 days, (3 + 31 + 6)
        // / 7 = 5 rows.
        rows = Math.min(MAX_ROWS, (dayOffset + daysInMonth + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK);

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        mShowToday = now.year == year && now.month == month;
        mToday = mShowToday ? now.monthDay : -1;

        // Runs on every month change. Month is 0-based, so it is shown plus one in the label. The
        // listener is null during the constructor's call.
        if (onYearAndMonthChangeListener != null) {
            onYearAndMonthChangeListener.onYearAndMonthChange(year + "年" + (month + 1) + "月");
        }
    }

    /**
     * A day can be picked when it lies inside the month's range and the factory (if any) allows it.
     */
    private boolean isDayEnabled(int day) {
        // Out-of-range days fail here, and the factory is only consulted for days that pass both
        // bounds.
        if (rangeMin != -1 && day < rangeMin) {
            return false;
        }
        if (rangeMax != -1 && day > rangeMax) {
            return false;
        }
        return dayEnableFactory == null || dayEnableFactory.isDayEnabled(year, month, day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers. Height is one row per week plus the vertical
        // padding, and it ignores the height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowHeight * rows + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int cellWidth = width / DAYS_IN_WEEK;
        for (int day = 1; day <= daysInMonth; day++) {
            // Grid index of the day counted from the top-left cell; with dayOffset 3, day 1 is
            // cell 3 (row 0, column 3) and day 5 is cell 7 (row 1, column 0).
            int cell = dayOffset + day - 1;
            int row = cell / DAYS_IN_WEEK;
            int column = cell % DAYS_IN_WEEK;
            int startX = getPaddingLeft() + column * cellWidth;
            int startY = getPaddingTop() + row * mRowHeight;
            int xCenter = startX + cellWidth / 2;
            // Puts the text baseline a third of the text size below the cell's middle, so the
            // digits sit roughly centred on it.
            int yCenter = startY + mRowHeight / 2 + (int) (mDayPaint.getTextSize() / 3);
            drawDay(canvas, year, month, day, xCenter, yCenter, startX, startX + cellWidth,
                    startY, startY + mRowHeight, isDayEnabled(day));
        }
    }

    /**
     * The last argument carries isDayEnabled for the day, not the selection; subclasses compare
     * against mSelectedDate and mToday themselves.
     */
    public abstract void drawDay(Canvas canvas, int year, int month, int day, int xCenter, int yCenter,
                                 int startX, int stopX, int startY, int stopY, boolean selected);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day > 0 && isDayEnabled(day) && onDayClickListener != null) {
                onDayClickListener.onDayClick(this, new CalendarDay(year, month, day));
            }
        }
        // Returns true for every event, DOWN included; otherwise the view would not receive the UP
        // that a tap is read from.
        return true;
    }

    private int dayAt(float x, float y) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || x < getPaddingLeft() || y < getPaddingTop()) {
            return -1;
        }
        // Example: content width 700 and a tap 250 px from the left padding gives 250 * 7 / 700 =
        // 2.5, so column 2.
        int column = (int) ((x - getPaddingLeft()) * DAYS_IN_WEEK / width);
        int row = (int) ((y - getPaddingTop()) / mRowHeight);
        if (column >= DAYS_IN_WEEK || row >= rows) {
            return -1;
        }
        // Turns the cell back into a day number; with dayOffset 3, row 0 column 2 gives 0 (a blank
        // cell, so -1), and row 1 column 2 gives 7 + 2 - 3 + 1 = 7.
        int day = row * DAYS_IN_WEEK + column - dayOffset + 1;
        return day >= 1 && day <= daysInMonth ? day : -1;
    }
}
