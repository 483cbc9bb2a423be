/*
 * Runs a two-step dialog: the user picks a date, then a time, and the result goes into a TextView
 * as "yyyy-MM-dd HH:mm" text, but only if it is more than one minute in the future. showPicker
 * builds the dialog and wires the buttons, and initPickers seeds both pickers from initialTime or
 * from the current time. Both onDateChanged and onTimeChanged rebuild the shared dateText field
 * from the pickers' current values. The ViewFlipper shows the date picker as child 0 and the time
 * picker as child 1, and the button labels and actions follow whichever child is showing. On API
 * 21 and above the title stays fixed and dateText is recomputed on each button press; below 21 the
 * title shows the live dateText.
 */
package com.zenvolio.app.view.dialog;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.zenvolio.app3023.R;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.view.dialog.MyCustomDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimePicker implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private Activity activity;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ViewFlipper flipper;
    private MyCustomDialog dialog;
    private String dateText;
    private String initialTime;
    /**
     * Lower bound in epoch milliseconds; it is applied to the date picker only on API 21 and
     * above.
     */
    private long minDate;
    //最小间隔一分钟
    private final long MINI_INTERVAL_MILLS = 1000 * 60 * 1;
    private float dialogWidthRatio = 0.8f;

    public DateTimePicker(Activity activity, String initialTime, long minDate) {
        this.activity = activity;
        this.initialTime = initialTime;
        this.minDate = minDate;
    }

    /**
     * Splits str at the first ("index") or, for any other atWhat value, the last occurrence of
     * token. "front" returns the text before it; any other value returns the text after it,
     * skipping exactly one character, so token is expected to be one character long. Both sides
     * return "" when token is absent. For example, cutAt("a-b-c", "-", "index", "back") gives
     * "b-c", and cutAt("a-b-c", "-", "last", "front") gives "a-b".
     */
    public static String cutAt(String str, String token, String atWhat, String begin_end) {
        int i;
        if (atWhat.equalsIgnoreCase("index")) {
            i = str.indexOf(token);
        } else {
            i = str.lastIndexOf(token);
        }
        if (begin_end.equalsIgnoreCase("front")) {
            return i != -1 ? str.substring(0, i) : "";
        } else {
            return i != -1 ? str.substring(i + 1, str.length()) : "";
        }
    }

    /**
     * Expects "y-m-d h:mi". It splits at the first space, then at the first two dashes and the
     * first colon. Each piece is trimmed, and the month is reduced by one because Calendar months
     * start at zero. A string with no space leaves empty pieces, so Integer.valueOf throws
     * NumberFormatException. Seconds and milliseconds keep the current time's values.
     */
    private Calendar parseTime(String time) {
        Calendar calendar = Calendar.getInstance();
        String ymd = cutAt(time, " ", "index", "front");
        String hm = cutAt(time, " ", "index", "back");
        String y = cutAt(ymd, "-", "index", "front");
        String md = cutAt(ymd, "-", "index", "back");
        String m = cutAt(md, "-", "index", "front");
        String d = cutAt(md, "-", "index", "back");

        String h = cutAt(hm, ":", "index", "front");
        String mi = cutAt(hm, ":", "index", "back");

        calendar.set(Integer.valueOf(y.trim()), Integer.valueOf(m.trim()) - 1, Integer.valueOf(d.trim()), Integer.valueOf(h.trim()), Integer.valueOf(mi.trim()));
        return calendar;
    }

    public MyCustomDialog showPicker(final TextView target) {
        dialog = new MyCustomDialog(activity, dialogWidthRatio);
        View contentView = dialog.setCustomView(R.layout.dialog_commom_data);
        datePicker = (DatePicker) contentView.findViewById(R.id.datepicker);
        timePicker = (TimePicker) contentView.findViewById(R.id.timepicker);
        flipper = ((ViewFlipper) contentView.findViewById(R.id.fliper));
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        // Blocks focus on the pickers' inner fields, so the spinners cannot be edited as text.
        datePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // Must come after dialog is assigned, because on API 21+ initPickers sets the dialog
        // title.
        initPickers(datePicker, timePicker);
        if (Build.VERSION.SDK_INT < 21) {
            dialog.setTitle(initialTime);
        }

        dialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the time page this steps back to the date page and restores the first-page
                // labels; on the date page it cancels.
                if (flipper.getDisplayedChild() == 1) {
                    flipper.showPrevious();
                    dialog.setLeftBtn(activity.getString(R.string.cancel));
                    dialog.setRightBtn(activity.getString(R.string.next_step));
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setRightBtn(activity.getString(R.string.next_step), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flipper.getDisplayedChild() == 0) {
                    flipper.showNext();
                    dialog.setLeftBtn(activity.getString(R.string.previous_step));
                    dialog.setRightBtn(activity.getString(R.string.sure));
                    if (Build.VERSION.SDK_INT >= 21) {
                        DateTimePicker.this.onDateChanged(datePicker, 0, 0, 0);
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        DateTimePicker.this.onTimeChanged(timePicker, 0, 0);
                    }
                    // The choice must be more than 60000 ms ahead. A choice 30 seconds ahead gives
                    // 30000 <= 60000, so a toast appears and the dialog stays open.
                    if (DateUtil2.parseMillis(dateText) - System.currentTimeMillis() <= MINI_INTERVAL_MILLS) {
                        CommonUtils.showToast(activity, activity.getString(R.string.activity_time_alert));
                    } else {
                        target.setText(dateText);
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
        // Fills dateText once right after showing, so confirming without touching either picker
        // still has a value. The arguments are ignored.
        onDateChanged(null, 0, 0, 0);
        return dialog;
    }

    /**
     * 初始化日期
     */
    public void initPickers(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // A missing initialTime is rebuilt from the current time and stored back without zero
        // padding, for example "9:7" for the time part, so the pre-21 title at showPicker can
        // display it.
        if (TextUtils.isEmpty(initialTime)) {
            initialTime = calendar.get(calendar.YEAR) + "-" +
                    (calendar.get(calendar.MONTH) + 1) + "-" +
                    calendar.get(calendar.DAY_OF_MONTH) + " " +
                    calendar.get(calendar.HOUR_OF_DAY) + ":" +
                    calendar.get(calendar.MINUTE);
        } else {
            calendar = parseTime(initialTime);
        }

        // Registering this as the listener makes every date change refresh dateText.
        datePicker.init(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH),
                this);

        if (Build.VERSION.SDK_INT >= 21) {
            dialog.setTitle("请选择日期");
            datePicker.setMinDate(minDate);
        }

        timePicker.setCurrentHour(calendar.get(calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(calendar.MINUTE));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Combines the date picker's day with the time picker's hour and minute; the callback's
        // own arguments are never used, which is why callers pass null and zeros.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime());
        if (Build.VERSION.SDK_INT < 21) {
            dialog.setTitle(dateText);
        }

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }
}
