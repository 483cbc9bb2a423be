/*
 * Wraps a Calendar for one day and mirrors its year, month and day into public fields; the two
 * constructors differ in whether they keep the time of day.
 */
package com.zenvolio.app.module.outdoors.bean;

import java.util.Calendar;

/**
 * One calendar day: year, month 0-based (0 = January), day is the day of the month.
 */
public class CalendarDay {

    private Calendar calendar;

    public int year;
    public int month;
    public int day;

    public CalendarDay(long timeInMillis) {
        setTime(timeInMillis);
    }

    public CalendarDay(int year, int month, int day) {
        calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so getDateInMillis() returns local midnight of that day;
        // the millisecond constructor keeps the exact time instead.
        calendar.clear();
        calendar.set(year, month, day);
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public long getDateInMillis() {
        return calendar.getTimeInMillis();
    }

    public void setTime(long timeInMillis) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(timeInMillis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the week, 1 = Monday ... 7 = Sunday.
     */
    public int getWeek() {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so Monday gives 1, Saturday gives 7 - 1
        // = 6, and Sunday is mapped to 7.
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }
}
