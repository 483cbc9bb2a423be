/*
 * Draws a six-week month grid on a canvas and turns touches into a selected date or date range,
 * reporting picks through DateSelectListener. One shared Calendar is reset from displayDate or
 * today before each read, since many methods move it. onDraw rebuilds the cellDays table through
 * computeCalendarCells, then paints day numbers, today's marker, room-status labels when clicks
 * are off, and the selection when clicks are on. onMeasure fixes the size, onLayout derives cell
 * geometry from it, and only shown-month days from today up to 62 days ahead can be picked.
 */
package com.zenvolio.core.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvolio.core.R;
import com.zenvolio.core.bean.RoomNumBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarView extends View implements  View.OnTouchListener {

    /**
     * Sizes, colors and paints; init must run after onMeasure has set viewWidth and viewHeight,
     * and the paints stay null until then.
     */
    private class CalendarStyle {
        public float headerHeight;
        public float cellHeight;
        public float cellWidth;

        private int textColor = getResources().getColor(R.color.new_black);
        private int disabledColor = Color.parseColor("#AAAAAA");
        private int fillColor = Color.parseColor("#F1F1F1");
        public int selectedColor = getResources().getColor(R.color.blue);
        public int todayColor = selectedColor;
        /**
         * -1 is the ARGB int for opaque white, used for text drawn over the selection fill.
         */
        public int noColor = -1;

        public int viewWidth;
        public int viewHeight;

        public Paint backgroundPaint;
        public Paint headerPaint;
        public Paint dayPaint;
        public Paint subTextPaint;
        public Paint fillPaint;

        public String[] weekdayLabels = new String[]{"日", "一", "二", "三", "四", "五", "六",};

        public float density;

        public void init() {
            // The header and each of the six rows get one seventh of the height; e.g. 1440 px tall
            // gives 205.7 px each, and 1080 px wide gives 154.3 px columns.
            headerHeight = viewHeight / 7f;
            cellHeight = (viewHeight - headerHeight) / 6f;
            cellWidth = viewWidth / 7f;

            backgroundPaint = new Paint();
            backgroundPaint.setColor(disabledColor);

            headerPaint = new Paint();
            headerPaint.setColor(textColor);
            headerPaint.setAntiAlias(true);
            float smaDimen = getResources().getDimension(R.dimen.new_text_size_large);
            headerPaint.setTextSize(smaDimen);

            dayPaint = new Paint();
            dayPaint.setColor(textColor);
            dayPaint.setAntiAlias(true);
            dayPaint.setTextSize(smaDimen);

            subTextPaint = new Paint();
            subTextPaint.setColor(textColor);
            subTextPaint.setAntiAlias(true);
            float smallDimen = getResources().getDimension(R.dimen.new_text_size_micro_plus);
            subTextPaint.setTextSize(smallDimen);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(selectedColor);
        }
    }

    /**
     * 62 days in milliseconds; the long literal matters because 5,356,800,000 would overflow int.
     */
    private final long MAX_RANGE_MILLIS = 62 * 24 * 3600 * 1000L;

    private CalendarStyle style;

    private Date today;

    private Date selectedStart;
    private Date selectedEnd;
    private Date displayDate;
    private Date tappedDate;

    private Date firstCellDate;
    private Date lastCellDate;

    /**
     * Holds the index of the last tapped cell, as written by handleTapAt.
     */
    private int todayIndex;
    /**
     * Current-month cells run from firstCellIndex, the cell of day 1, up to but not including
     * lastCellIndex.
     */
    private int firstCellIndex;
    private int lastCellIndex;
    /**
     * Day-of-month number for each of the 6 by 7 cells, refilled by computeCalendarCells on every
     * draw.
     */
    private int[] cellDays = new int[42];

    private Calendar calendar;

    /**
     * True once a range end is set, so the next range-mode tap starts a new selection instead of
     * extending it.
     */
    private boolean rangePending = false;

    public boolean isSelectMore() {
        return selectMore;
    }

    private boolean selectMore = false; //是否可以选择时间段

    private boolean clickable = true; //是否可以点击
    private List<RoomNumBean> roomNums;
    private DateSelectListener listener;

    public CalendarView(Context context) {
        super(context);

        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public static float textHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    //0 没有该日期的房间数据
    //1 房满或特殊日期
    //2 有剩余房间

    private int getRoomStatus(int year, int mouth, int day) {
        // The first entry on the same day decides: 2 when rooms remain and the day is not special,
        // 1 otherwise, 0 when nothing matches or the list is null or empty. The month is
        // zero-based like Calendar.MONTH, and the shared calendar is overwritten.
        if (roomNums != null && roomNums.size() > 0) {
            for (RoomNumBean roomNum : roomNums) {
                calendar.setTimeInMillis(roomNum.getDate());
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                if (year == y && mouth == m && day == d) {
                    //有剩余房间且不是特殊日期
                    if (roomNum.getRem() > 0 && !roomNum.isSpecial()) {
                        return 2;
                    }
                    return 1;
                }
            }
        }
        return 0;
    }

    private void handleTapAt(float x, float y) {
        tappedDate = null;
        // A tap in the header row leaves tappedDate null, so ACTION_UP ignores it.
        if (y > style.headerHeight) {
            // Rows and columns are 1-based; e.g. x=200, y=500 with 154.3 px columns and 205.7 px
            // header and rows gives column 2, row 2, cell 8.
            int row = (int) (Math.floor((y - style.headerHeight) / style.cellHeight) + 1);
            int column = (int) (Math.floor(x / style.cellWidth) + 1);

            todayIndex = (column + (row - 1) * 7) - 1;
            calendar.setTime(displayDate);
            // cellDays holds only a day number, so the date is rebuilt in displayDate's month;
            // other-month cells are rejected next, before this date matters.
            calendar.set(Calendar.DATE, cellDays[todayIndex]);

            // Other-month cells and days past today plus 62 days return early without a redraw;
            // days before today fall through with tappedDate still null.
            if (isPrevMonthCell(todayIndex)
                    || isNextMonthCell(todayIndex)) {
                //上个月或下个月的日期
                return;
            } else if ((today.getTime() + MAX_RANGE_MILLIS) < calendar.getTimeInMillis()) {
                //超出可选范围
                return;
            } else if (today.getTime() <= calendar.getTimeInMillis()){
                tappedDate = calendar.getTime();
            }
        }

        invalidate();
    }

    private void findSelectionIndexes(int start, int end, Calendar c, int[] indexes) {
        // Matching needs exact millisecond equality, so c must carry the same time of day as the
        // selected dates; the scan stops at the end match, and unmatched slots stay -1.
        for (int i = start; i < end; i++) {
            c.set(Calendar.DAY_OF_MONTH, cellDays[i]);
            Date date = c.getTime();

            if (date.compareTo(selectedStart) == 0) {
                indexes[0] = i;
            }
            if (date.compareTo(selectedEnd) == 0) {
                indexes[1] = i;
                break;
            }
        }
    }

    private void drawSelection(Canvas canvas) {
        // Nothing is drawn when the range lies wholly outside the 42 visible days.
        if (selectedEnd.before(firstCellDate) || selectedStart.after(lastCellDate)) {
            return;
        }

        int[] indexes = new int[]{-1, -1};

        calendar.setTime(displayDate);
        // Each segment is scanned with the calendar in the month its cells belong to (previous,
        // current, then next), stopping once the end is found.
        calendar.add(Calendar.MONTH, -1);

        //上个月
        findSelectionIndexes(0, firstCellIndex, calendar, indexes);

        //当前月
        if (indexes[1] == -1) {
            calendar.setTime(displayDate);

            findSelectionIndexes(firstCellIndex, lastCellIndex, calendar, indexes);
        }

        //下个月
        if (indexes[1] == -1) {
            calendar.setTime(displayDate);
            calendar.add(Calendar.MONTH, 1);

            findSelectionIndexes(lastCellIndex, 42, calendar, indexes);
        }

        // An unmatched start means the range began before the grid, and an unmatched end means it
        // runs past it, so the fill clamps to cell 0 or 41.
        if (indexes[0] == -1) {
            indexes[0] = 0;
        }
        if (indexes[1] == -1) {
            indexes[1] = 41;
        }
        for (int i = indexes[0]; i <= indexes[1]; i++) {
            // Only current-month cells are painted, even when the clamped range covers other-month
            // cells.
            if (isPrevMonthCell(i)
                    || isNextMonthCell(i)) {
                continue;
            }

            fillCell(canvas, i, style.selectedColor);

            drawCellText(canvas, i, cellDays[i] + "", style.noColor);

            // When start and end share a cell only the start label is drawn, since the end branch
            // is skipped; the start label depends on selectMore.
            if (i == indexes[0]) {
                drawCellSubText(canvas, i, selectMore ? "入住" : "使用",style.noColor);
            } else if (i == indexes[1]) {
                drawCellSubText(canvas, i, "退房",style.noColor);
            }
        }
    }

    private void fillCell(Canvas canvas, int i, int color) {
        int column = getColumn(i);
        int row = getRow(i);

        style.fillPaint.setColor(color);

        // column and row are 1-based, hence the minus one.
        float left = style.cellWidth * (column - 1);
        float top = style.headerHeight + (row - 1) * style.cellHeight;

        canvas.drawRect(left, top,
                left + style.cellWidth, top + style.cellHeight,
                style.fillPaint);
    }

    private void drawCellText(Canvas canvas, int i, String text, int textColor) {
        int column = getColumn(i);
        int row = getRow(i);

        style.dayPaint.setColor(textColor);

        // The baseline sits one text height below the cell top, putting the number at the top of
        // the cell, centered horizontally.
        float top = style.headerHeight + (row - 1) * style.cellHeight
                + textHeight(style.dayPaint);

        float left = (column - 1) * style.cellWidth + (style.cellWidth - style.dayPaint.measureText(text)) / 2;

        canvas.drawText(text, left, top, style.dayPaint);
    }

    private boolean isPrevMonthCell(int i) {
        return i < firstCellIndex;
    }

    private void drawCellSubText(Canvas canvas, int i, String text, int textColor) {
        int column = getColumn(i);
        int row = getRow(i);

        style.subTextPaint.setColor(textColor);

        // The day paint's height is added too, so the label sits on the line below the day number.
        float top = style.headerHeight + (row - 1) * style.cellHeight
                + textHeight(style.dayPaint)
                + textHeight(style.subTextPaint);

        float left = (column - 1) * style.cellWidth + (style.cellWidth - style.subTextPaint.measureText(text)) / 2;

        canvas.drawText(text, left, top, style.subTextPaint);
    }

    private boolean isNextMonthCell(int i) {
        return i >= lastCellIndex;
    }

    private int getColumn(int i) {
        // Cells are numbered row by row from 0; e.g. cell 15 gives column 15%7+1=2 and, via
        // getRow, row 15/7+1=3.
        return (i % 7) + 1;
    }

    private int getRow(int i) {
        return (i / 7) + 1;
    }

    private void init() {
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local midnight;
        // if parsing fails, the current instant is used instead.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = spf.format(new Date());

        try {
            today = selectedEnd = selectedStart = displayDate = spf.parse(todayStr);
        } catch (ParseException e) {
            e.printStackTrace();
            today = selectedEnd = selectedStart = displayDate = new Date();
        }

        calendar = Calendar.getInstance();
        calendar.setTime(displayDate);

        style = new CalendarStyle();
        style.density = getResources().getDisplayMetrics().density;

        setOnTouchListener(this);
    }

    private void computeCalendarCells() {
        int dayOfWeek = 0;
        int startDayOfWeek = 0;
        calendar.setTime(displayDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        //本月第一天那一周
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the Sunday-first header.
        // A month starting Sunday moves to index 7, so the first row always holds previous-month
        // days; e.g. Wednesday (4) gives firstCellIndex 3.
        startDayOfWeek = (dayOfWeek == Calendar.SUNDAY) ? 8 : dayOfWeek;
        firstCellIndex = startDayOfWeek - 1;
        cellDays[firstCellIndex] = 1;

        if (firstCellIndex > 0) {
            //上个月的最后一天那星期
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            int dam = calendar.get(Calendar.DAY_OF_MONTH);
            for (int i = firstCellIndex - 1; i >= 0; i--) {
                cellDays[i] = dam;
                dam--;
            }

            // The calendar is now in the previous month, so this lands on the first visible date.
            calendar.set(Calendar.DAY_OF_MONTH, cellDays[0]);
        }

        firstCellDate = calendar.getTime();

        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        // Adding a month and then setting day 0 gives the last day of the shown month, whose
        // number is the month length.
        calendar.set(Calendar.DATE, 0);
        int lastday = calendar.get(Calendar.DATE);
        // Day 1 is already placed, so this fills days 2 through lastday.
        for (int i = 1; i < lastday; i++) {
            cellDays[firstCellIndex + i] = i + 1;
        }

        lastCellIndex = firstCellIndex + lastday;

        for (int i = firstCellIndex + lastday; i < 42; i++) {
            // Trailing cells count the next month from 1; e.g. firstCellIndex 3 with 31 days gives
            // lastCellIndex 34 and cells 34 to 41 as 1 to 8.
            cellDays[i] = i - (firstCellIndex + lastday) + 1;
        }

        if (lastCellIndex < 42) {
            // Steps from the shown month's last day into the next month, so cellDays[41] is
            // applied there.
            calendar.add(Calendar.DATE, 1);
        }

        calendar.set(Calendar.DATE, cellDays[41]);
        lastCellDate = calendar.getTime();
    }

    public String prevMonth() {
        calendar.setTime(displayDate);
        // Calendar.add clamps the day to the target month's length; e.g. the 31st becomes the 30th
        // of a 30-day month.
        calendar.add(Calendar.MONTH, -1);

        displayDate = calendar.getTime();

        invalidate();

        return getYearAndmonth();
    }

    public String setDisplayDate(Date date) {
        // The Date is kept as given, time of day included, and later millisecond comparisons in
        // drawing and tap handling use it.
        displayDate = date;

        invalidate();

        return getYearAndmonth();
    }

    public String nextMonth() {
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);

        displayDate = calendar.getTime();

        invalidate();

        return getYearAndmonth();
    }

    /**
     * 获得下个月第一天的时间戳
     */
    public long getNextMonthTime(){
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE,1);
        return calendar.getTimeInMillis();
    }

    /**
     * 获得当前月第一天的时间戳
     */
    public long getNowMonthTime(){
        // Together with getNextMonthTime, this bounds the shown month from its first day to the
        // next month's first day, both at displayDate's time of day.
        calendar.setTime(displayDate);
        calendar.set(Calendar.DATE,1);
        return calendar.getTimeInMillis();
    }

    public Date getSelectedEndDate() {
        return selectedEnd;
    }

    public Date getSelectedStartDate() {
        return selectedStart;
    }

    public String getYearAndmonth() {
        calendar.setTime(displayDate);

        int year = calendar.get(Calendar.YEAR);
        int mouth = calendar.get(Calendar.MONTH) + 1;
        // Pads the zero-based month after adding one; e.g. MONTH 2 gives the suffix -03.
        if (mouth < 10) {
            return year + "-0" + mouth;
        } else {
            return year + "-" + mouth;
        }
    }

    protected void onDraw(Canvas canvas) {
        // Weekday labels sit with their baseline one text height above the header's bottom edge.
        float offset = style.headerHeight - textHeight(style.headerPaint);
        for (int i = 0; i < style.weekdayLabels.length; i++) {
            float x = i * style.cellWidth
                    + (style.cellWidth - style.headerPaint.measureText(style.weekdayLabels[i])) / 2;
            canvas.drawText(style.weekdayLabels[i], x, offset, style.headerPaint);
        }

        // The cells are rebuilt on every draw, so changing the month only needs invalidate.
        computeCalendarCells();

        int todayCellIndex = -1;
        calendar.setTime(displayDate);
        // Today's cell is marked only when the year and month of displayDate and today match; its
        // index is then the day plus firstCellIndex minus one.
        String yearmonth = calendar.get(Calendar.YEAR) + "" +
                calendar.get(Calendar.MONTH);

        calendar.setTime(today);
        if (yearmonth.equals(calendar.get(Calendar.YEAR) + "" +
                calendar.get(Calendar.MONTH))) {
            todayCellIndex = calendar.get(Calendar.DAY_OF_MONTH) + this.firstCellIndex
                    - 1;
        }
        for (int i = 0; i < 42; i++) {
            int textColor = style.textColor;
            if (isPrevMonthCell(i)) {
                textColor = style.disabledColor;
            } else if (isNextMonthCell(i)) {
                textColor = style.disabledColor;
            } else {
                calendar.setTime(displayDate);
                calendar.set(Calendar.DAY_OF_MONTH, cellDays[i]);

                // Current-month days before today or more than 62 days ahead are disabled,
                // matching what handleTapAt accepts.
                if (today.getTime() > calendar.getTimeInMillis()
                        || (today.getTime() + MAX_RANGE_MILLIS) < calendar.getTimeInMillis()) {
                    textColor = style.disabledColor;
                }
            }
            // Room status shows only for enabled days when clicks are off; the fill comes before
            // any text so it does not cover it.
            if (textColor != style.disabledColor && !clickable) {
                calendar.setTime(displayDate);
                calendar.set(Calendar.DAY_OF_MONTH, cellDays[i]);

                int roomStatus = getRoomStatus(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                if (roomStatus == 1) {
                    fillCell(canvas, i, style.fillColor);
                    drawCellSubText(canvas,i,"房满",textColor);
                }else if (roomStatus == 2) {
                    drawCellSubText(canvas,i,"有房",textColor);
                }
            }
            // Today's cell shows a label in todayColor instead of its number.
            if (todayCellIndex != -1 && i == todayCellIndex) {
                drawCellText(canvas,i,"今天",style.todayColor);
            }else {
                drawCellText(canvas,i,cellDays[i]+"",textColor);
            }
        }
        // Drawn last so the selection fill and white text cover the cells already painted.
        if (clickable) {
            drawSelection(canvas);
        }
        super.onDraw(canvas);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry depends on the size from onMeasure, so it is recomputed only when the bounds
        // change.
        if (changed) {
            style.init();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: width is the screen width and height is 60% of screen
        // height, e.g. 1080 by 2400 gives 1080 by 1440.
        style.viewWidth = getResources().getDisplayMetrics().widthPixels;
        style.viewHeight = (int) (0.6 * getResources().getDisplayMetrics().heightPixels);

        int w = MeasureSpec.makeMeasureSpec(style.viewWidth, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(style.viewHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(w, h);
        super.onMeasure(w, h);
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every event, even with clicks off, keeps the gesture coming after
        // ACTION_DOWN.
        if (clickable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    handleTapAt(event.getX(), event.getY());
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // ACTION_UP acts on the date chosen at ACTION_DOWN, wherever the finger lifts.
                    if (tappedDate != null) {
                        if (selectMore) {
                            // With no pending range, a tap on or after the start sets the end and
                            // reports it, while an earlier tap restarts without reporting. With a
                            // pending range, any tap restarts at that date without reporting.
                            if (!rangePending) {
                                if (tappedDate.before(selectedStart)) {
                                    //点击的日期早于开始日期时重新开始选择
                                    selectedStart = selectedEnd = tappedDate;
                                    rangePending = false;
                                    invalidate();
                                    return true;
                                }
                                selectedEnd = tappedDate;
                                rangePending = true;
                                // The listener is called directly, so one must be set before the
                                // view can be clicked.
                                listener.onDateSelected(selectedStart,selectedEnd,tappedDate);
                            } else {
                                selectedStart = selectedEnd = tappedDate;
                                rangePending = false;
                            }
                        } else {
                            selectedStart = selectedEnd = tappedDate;
                            listener.onDateSelected(selectedStart,selectedEnd,tappedDate);
                        }
                        invalidate();
                    }

                    break;
                }
            }
        }
        return true;
    }

    public void setCalendarData(Date date) {
        // Only positions the shared calendar; the shown month comes from displayDate, which this
        // leaves unchanged.
        calendar.setTime(date);
        invalidate();
    }

    public void setClick(boolean clickable) {
        // No redraw is requested here, so the change shows on the next draw.
        this.clickable = clickable;
    }

    public void setDates(List<RoomNumBean> roomNums) {
        // Read only while clicks are off, by getRoomStatus during drawing.
        this.roomNums = roomNums;
        invalidate();
    }

    public void setOnItemClickListener(DateSelectListener listener){
        this.listener = listener;
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }


    public void setSelectedEndDate(Date endDate) {
        // Marks the range complete, so the next range-mode tap starts a new one.
        selectedEnd = endDate;
        rangePending = true;
        invalidate();
    }

    public void setSelectedStartDate(Date startDate) {
        // rangePending is left as it is.
        selectedStart = startDate;
        invalidate();
    }



    /**
     * Called on ACTION_UP with the updated dates: on every accepted tap in single mode, and in
     * range mode only when a tap sets the end.
     */
    public interface DateSelectListener {
        /**
         * 当用户选择了日期时回调
         * @param selectedStartDate 第一个选择的时间
         * @param selectedEndDate 第二个选择的时间
         * @param tappedDate 选择的时间
         */
        public void onDateSelected(Date selectedStartDate,Date selectedEndDate,Date tappedDate);
    }
}
