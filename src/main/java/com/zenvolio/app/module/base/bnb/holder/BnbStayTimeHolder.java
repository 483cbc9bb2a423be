/*
 * Shows the check-in and check-out dates of a stay and opens the calendar dialog when the check-in
 * area is tapped. bind keeps the booking and formats both dates through the static formatDate.
 * onClick passes both dates and the booking to the calendar activity, so bind must come before any
 * tap.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.app.module.base.bnb.activity.BnbCalendarDialogActivity;
import com.zenvolio.app.module.base.bnb.detail.BnbDetailFragment;
import com.zenvolio.app.module.outdoors.bean.CalendarDay;
import com.zenvolio.app3023.R;

public class BnbStayTimeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static String[] weekdayNames = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Shared by all formatDate calls, and each call overwrites it; this works in bind because each
     * string is built before the next call.
     */
    private static CalendarDay cachedDay;
    private View checkInLayout;
    private TextView checkInText;
    private TextView checkOutText;
    private BnbDetailFragment booking;

    public BnbStayTimeHolder(View itemView) {
        super(itemView);
        checkInLayout = itemView.findViewById(R.id.checkInLL);
        checkInText = (TextView) itemView.findViewById(R.id.checkInTv);
        checkOutText = (TextView) itemView.findViewById(R.id.checkOutTv);
        // Only the check-in layout gets a listener and the check-out text has none, so both dates
        // are edited from that one tap.
        checkInLayout.setOnClickListener(this);
    }

    public static RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_bnb_stay_time, parent, false);
        return new BnbStayTimeHolder(itemView);
    }

    public static String formatDate(long timestamp) {
        if (cachedDay == null) {
            cachedDay = new CalendarDay(timestamp);
        } else {
            cachedDay.setTime(timestamp);
        }
        return cachedDay.month + 1 + "/" + cachedDay.day
                + "(" + weekdayNames[cachedDay.getWeek() - 1] + ")  ";
    }

    public void bind(BnbDetailFragment booking) {
        this.booking = booking;
        checkInText.setText(formatDate(booking.getCheckIn()));
        checkOutText.setText(formatDate(booking.getCheckOut()));
    }

    @Override
    public void onClick(View v) {
        BnbCalendarDialogActivity.startCalendarForResult(booking.getCheckIn(), booking.getCheckOut(), booking, 1, 102);
    }
}
