/*
 * Shows one formatted date in a list row and opens the calendar dialog when the row is tapped.
 * createHolder inflates the row. bind stores the booking and renders its package date through the
 * static formatDate. onClick hands that same booking to the calendar activity, so bind must run
 * before any tap.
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

public class BnbCheckInHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static String[] weekdayNames = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * One CalendarDay is shared by every formatDate call in this class, and each call resets it
     * with setTime, so its fields hold only the last timestamp passed in.
     */
    private static CalendarDay cachedDay;
    private View checkInLayout;
    private TextView checkInText;
    private BnbDetailFragment booking;

    public BnbCheckInHolder(View itemView) {
        super(itemView);
        checkInLayout = itemView.findViewById(R.id.checkInLL);
        checkInText = (TextView) itemView.findViewById(R.id.checkInTv);
        checkInLayout.setOnClickListener(this);
    }

    public static RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.holder_bnb_only_stay_time, parent, false);
        return new BnbCheckInHolder(itemView);
    }

    public static String formatDate(long timestamp) {
        if (cachedDay == null) {
            cachedDay = new CalendarDay(timestamp);
        } else {
            cachedDay.setTime(timestamp);
        }
        // month + 1 is integer addition done before any string joining, so month 4, day 12 and
        // getWeek 3 give "5/12(周三)  "; getWeek must be 1 to 7 to index the seven labels.
        return cachedDay.month + 1 + "/" + cachedDay.day
                + "(" + weekdayNames[cachedDay.getWeek() - 1] + ")  ";
    }

    public void bind(BnbDetailFragment booking) {
        this.booking = booking;
        checkInText.setText(formatDate(booking.getPackageDate()));
    }

    @Override
    public void onClick(View v) {
        BnbCalendarDialogActivity.startCalendarForResult(booking.getPackageDate(), 0L, booking, 3, 103);
    }
}
