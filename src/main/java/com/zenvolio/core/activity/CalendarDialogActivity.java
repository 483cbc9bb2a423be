/*
 * Hosts a month grid for picking a date or a date range and hands the choice back to the caller.
 * On launch it reads optional start_time, end_time and type extras to preselect dates and pick a
 * mode. The prev and next buttons page the month; when room and bnb ids are set, they also report
 * the shown month's bounds through onRangeChanged. A finished selection ends the activity with
 * RESULT_OK and both times as extras, while tapping the empty area closes it without setting a
 * result.
 */
package com.zenvolio.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvolio.core.R;

import java.util.Date;

/**
 * Subclasses can override onRangeChanged to load data for the visible month; roomId and bnbId stay
 * 0 unless the activity was launched with type 2.
 */
public class CalendarDialogActivity extends BaseActivity2 {

    protected TextView titleView;
    protected ImageButton prevButton;
    protected ImageButton nextButton;
    protected CalendarView calendarView;
    protected long roomId;
    protected long bnbId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender_dialog);
        initViews();
    }

    private void initViews() {
        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setSelectMore(true);
        prevButton = (ImageButton) findViewById(R.id.calendarLeft);
        titleView = (TextView) findViewById(R.id.calendarCenter);
        nextButton = (ImageButton) findViewById(R.id.calendarRight);

        // Touches outside the calendar close the dialog without calling setResult, so the caller
        // gets Android's default canceled result.
        findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Date now = new Date();
        calendarView.setCalendarData(now);
        titleView.setText(calendarView.getYearAndmonth());
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String title = calendarView.prevMonth();
                titleView.setText(title);
                // Both ids must be positive, and they are set only in applyLaunchExtras under type
                // 2, so in other modes paging never reports a range.
                if(roomId>0&&bnbId>0){
                    onRangeChanged(bnbId,roomId,calendarView.getNowMonthTime(),calendarView.getNextMonthTime());
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String title = calendarView.nextMonth();
                titleView.setText(title);
                if(roomId>0&&bnbId>0){
                    onRangeChanged(bnbId,roomId,calendarView.getNowMonthTime(),calendarView.getNextMonthTime());
                }
            }
        });

        calendarView.setOnItemClickListener(new CalendarView.DateSelectListener() {
            public void onDateSelected(Date selectedStartDate, Date selectedEndDate, Date tappedDate) {
                if (calendarView.isSelectMore()){
                    // In range mode, a tap on the start date itself reports equal start and end;
                    // this keeps the dialog open so a later date can be picked.
                    if (selectedStartDate.getTime()!=selectedEndDate.getTime()){
                        finishWithRange(selectedStartDate.getTime(),selectedEndDate.getTime());
                    }
                }else {
                    finishWithRange(selectedStartDate.getTime(),selectedEndDate.getTime());
                }
            }
        });
        // Runs after the listeners and defaults above, so the preselection and mode it applies
        // take precedence, including turning selectMore off for type 3.
        applyLaunchExtras();
    }

    private void finishWithRange(long startTime, long endTime) {
        Intent intent = new Intent();
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        // Callers read start_time and end_time as milliseconds.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void applyLaunchExtras() {
        // 0 means absent; when present, the start date also decides which month opens.
        long time = getIntent().getLongExtra("start_time", 0);
        if (time>0){
            Date date = new Date();
            date.setTime(time);
            calendarView.setSelectedStartDate(date);
            String title = calendarView.setDisplayDate(date);
            titleView.setText(title);
        }
        long endTime = getIntent().getLongExtra("end_time", 0);
        if (endTime>0){
            Date date = new Date();
            date.setTime(endTime);
            calendarView.setSelectedEndDate(date);
        }
        // Type 2 shows room availability read-only; type 3 switches to single-date picking with
        // the end tied to the start.
        int type = getIntent().getIntExtra("type", -1);
        if (type==2){
            calendarView.setClick(false);
            roomId = getIntent().getLongExtra("roomId",0);
            bnbId = getIntent().getLongExtra("bnbId",0);
            if(roomId>0&&bnbId>0){
                onRangeChanged(bnbId,roomId,calendarView.getNowMonthTime(),calendarView.getNextMonthTime());
            }
        }else if (type==3){
            calendarView.setSelectMore(false);
            // Start and end then refer to the same date, so the selection draws as one cell
            // carrying only the start label.
            calendarView.setSelectedEndDate(calendarView.getSelectedStartDate());
        }
    }

    /**
     * 时间变化时回调
     */
    public void onRangeChanged(long bnbId,long roomId,long fromTime, long toTime) {

    }
}
