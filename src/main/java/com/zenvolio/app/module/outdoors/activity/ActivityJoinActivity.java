/*
 * Lets the user pick a date on a month calendar, choose participants and add a remark, then sends
 * a join request for an activity. onCreate parses the ActivityInfo JSON from the "obj" extra
 * before any view setup, because the notice text and the day filter both read it. The month shown
 * is rangeStart plus monthOffset. fillMonthParams writes that month into the shared monthParams
 * map, which is pushed to monthView and redrawn after every change. Submitting validates the
 * input, makes sure a user role exists, then posts the request. On success it either opens payment
 * (request 112) or finishes with RESULT_OK, and picked contacts come back through request 1.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityContact;
import com.zenvolio.app.module.outdoors.bean.ActivityContactInfo;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.module.outdoors.bean.CalendarDay;
import com.zenvolio.app.network.restful.api.request.outdoors.JoinActivityResponse;
import com.zenvolio.app.view.common.MonthView;
import com.zenvolio.app.view.common.SimpleMonthView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.RoleCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * @function 活动报名选择日期界面
 */
public class ActivityJoinActivity extends TitleBarActivity {
    private SimpleMonthView monthView;
    /**
     * Shared by fillMonthParams, the day-click listener and the arrow handlers. It holds year,
     * month, range_min, range_max, week_start and selected_day, and is re-sent with setMonthParams
     * after each change. It is null until initCalendar creates it.
     */
    private HashMap<String, Object> monthParams;
    /**
     * Static fields are initialised before instance fields, so minDate is already set here even
     * though it is declared below. initCalendar replaces this with today's date.
     */
    private CalendarDay rangeStart = minDate;

    // 计算日历可滑动范围的起始日期
    private static final CalendarDay minDate = new CalendarDay(1900, 0, 1);
    // 计算日历可滑动范围的结束日期
    private static final CalendarDay maxDate = new CalendarDay(2100, 11, 31);
    /**
     * Only assigned here, so the range end stays at maxDate and isRangeEndMonth matches just month
     * 11 of 2100.
     */
    private CalendarDay rangeEnd = maxDate;

    /**
     * Used only to read the default locale's first weekday on the next line.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Number of months after rangeStart's month that the calendar is showing. The left arrow stops
     * at 0, so months before the current one are never shown.
     */
    private int monthOffset;
    private int firstDayOfWeek = calendar.getFirstDayOfWeek();// 获取每周的第一天

    private TextView yearMonthText, contactText, notiText;
    private LinearLayout dateLayout;
    private ArrayList<ActivityContact> contacts;
    private EditText markEdit;
    /**
     * Keeps the submitted date in millis so onActivityResult can return it as extra_time after the
     * payment screen closes.
     */
    private long period;
    /**
     * Set by a day click, or preset to the activity's start time when the subtype is not 2. Submit
     * is refused while it is null.
     */
    private CalendarDay selectedDay;
    /**
     * Read from the "type" extra, defaulting to 0, and getStartIntent does not set it. It decides
     * which activityType is sent, whether a period is sent, and whether extra_time is returned.
     */
    private int joinType;
    private ActivityInfo activityInfo;

    /**
     * obj must be the ActivityInfo as JSON, which onCreate parses with GsonUtil. Callers that want
     * a non-zero joinType must add a "type" extra themselves.
     */
    public static Intent getStartIntent(Activity activity, String obj) {
        Intent intent = new Intent(activity, ActivityJoinActivity.class);
        intent.putExtra("obj", obj);
        return intent;
    }


    // 将星期位掩码转换为数字串，全选时为"0"
    private String getWeekdayDigits(int time) {
        // Bit n (0 to 6) adds digit n+1, so 21 (binary 0010101) gives "135". If all seven low bits
        // are set, as in 127 or 255, the result is "0" instead, and higher bits are ignored.
        StringBuilder builder = new StringBuilder();
        if ((time & 127) == 127)
            builder.append(0);
        else {
            if ((time & 0x01) == 1)// 位与
                builder.append(1);
            if ((time & 0x02) == 2)
                builder.append(2);
            if ((time & 0x04) == 4)
                builder.append(3);
            if ((time & 0x08) == 8)
                builder.append(4);
            if ((time & 0x10) == 16)
                builder.append(5);
            if ((time & 0x20) == 32)
                builder.append(6);
            if ((time & 0x40) == 64)
                builder.append(7);
        }
        return builder.toString();
    }

    /**
     * Binds the views and click listeners. It must run before initCalendar and applyDayFilter,
     * which use monthView and dateLayout. It needs activityInfo to be parsed already.
     */
    private void initView() {
        monthView = findViewById(R.id.smv_date);
        LinearLayout memberLayout = findViewById(R.id.ll_select_member);
        markEdit = findViewById(R.id.et_mark);
        ImageView iv_left_arrow = findViewById(R.id.iv_month_left);
        ImageView iv_right_arrow = findViewById(R.id.iv_month_right);
        yearMonthText = findViewById(R.id.tv_year_and_month);
        contactText = findViewById(R.id.tv_activity_contact);
        dateLayout = findViewById(R.id.ll_date_view);
        notiText = findViewById(R.id.tv_join_noti);
        View submitView = findViewById(R.id.btn_submit);
        submitView.setOnClickListener(this);
        iv_left_arrow.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);
        yearMonthText.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        // The notice is rendered as HTML only when present; otherwise notiText keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(activityInfo.getRegistNotice())) {
            notiText.setText(Html.fromHtml(activityInfo.getRegistNotice()));
        }

    }

    // 参加
    private void submitJoin(final long activityId, final long iid, final long rid, final long periodValue, final String remark, final String infos) {

        final ActivityJoinActivity activity = this;
        // Saved before the request so the payment path, which returns through onActivityResult,
        // can still report the date.
        period = periodValue;
        int activityType = 0;
        // joinType maps to the server's activityType: 0 to 2, 1 to 4, 2 to 3, and any other value
        // sends 0.
        switch (joinType) {
            case 0:
                activityType = 2;
                break;
            case 1:
                activityType = 4;
                break;
            case 2:
                activityType = 3;
                break;
            default:
                break;
        }
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.JOIN_ACTIVITY);
        apiParam.setResponseClazz(JoinActivityResponse.class);
        apiParam.putParam("activityId", activityId);
        apiParam.putParam("activityType", activityType);
        apiParam.putParam("iid", iid);
        apiParam.putParam("rid", rid);
        // Only joinType 0 sends a period, though periodValue is still returned as extra_time for
        // type 1.
        if (joinType == 0)
            apiParam.putParam("period", periodValue);
        apiParam.putParam("remark", remark);
        apiParam.putParam("infos", infos);
        ApiRequest request = new ApiRequest(apiParam,
                new MyResponseListener(activity) {
                    @Override
                    public void onResponse(Object responseInfo) {
                        handleResponse((JoinActivityResponse) responseInfo);
                    }

                    public void handleResponse(JoinActivityResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            // A null data block is treated as no payment needed. When payment is
                            // needed the order screen opens with request code 112, and this screen
                            // stays open until onActivityResult sees that screen end with
                            // RESULT_OK.
                            if (response.getData() != null && response.getData().isNeedPay()) {
                                OutdoorsOrderConfirmActivity.startForResult(activity, response.getData().getOrderType(), response.getData().getKeys(), remark, 112);
                            } else {
                                // Type 2 returns no data; other types return the chosen date's
                                // millis as extra_time.
                                if(joinType == 2) {
                                    setResult(RESULT_OK);
                                }else {
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_time", periodValue);
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                            }
                        }
                    }
                }, new MyResponseErrorListener(activity));

        addRequest(request);
    }

    // 日历设置
    private void applyDayFilter(final ActivityInfo info) {
        // Subtype 2 lets the user pick any day whose weekday is allowed by the subTag bit mask.
        // Every other subtype has one fixed date, so selectedDay is preset from startTime and the
        // date row is hidden, which also lets validateInput pass without a click.
        if (CommonUtils.sanitize(info.getSubType()) == 2) {
            final String dayFilter = getWeekdayDigits(CommonUtils.sanitize(info.getSubTag()));
            monthView.setDayIsEnableFactory(new MonthView.DayEnableFactory() {
                @Override
                public boolean isDayEnabled(int year, int month, int day) {
                    CalendarDay calendarDay = new CalendarDay(year, month, day);
                    // A "0" filter enables every day. Otherwise a day is enabled when its
                    // getWeek() value appears as a digit: with the filter "135", only days whose
                    // getWeek() is 1, 3 or 5 are enabled.
                    return "0".equals(dayFilter) ? true : dayFilter.contains(calendarDay.getWeek() + "");
                }
            });
        } else {
            selectedDay = new CalendarDay(info.getStartTime());
            dateLayout.setVisibility(View.GONE);
        }

    }

    private void joinWithRole(UserRole role) {
        // contacts is non-null after validateInput, but the check still leaves an empty list,
        // serialised as JSON for the infos parameter.
        ArrayList<ActivityContactInfo> infos = new ArrayList<>();
        if (contacts != null) {
            for (ActivityContact contact : contacts) {
                infos.add(ActivityContactInfo.ActivityContact2ActivityContactInfo(contact));
            }
        }
        // The role id is sent as rid and the selected day's millis as the period.
        submitJoin(activityInfo.getId(), activityInfo.getIid(), role.getId(), selectedDay.getDateInMillis(),
                markEdit.getText().toString(), GsonUtil.toJson(infos));
    }

    // 判断当前月是不是第一个月（开始日期所在的月份）
    private boolean isRangeStartMonth(int year, int month) {
        return rangeStart.year == year && rangeStart.month == month;
    }

    private void initCalendar() {
        // Sets the listeners, fixes rangeStart to today and builds monthParams for monthOffset,
        // which is 0 at start. Because monthParams is created here, the arrow handlers and day
        // clicks depend on this having run.
        monthView.setClickable(true);
        monthView.setOnDayClickListener(new MonthView.OnDayClickListener() {
            @Override
            public void onDayClick(MonthView view, CalendarDay day) {
                // The chosen day is stored here for submit and also in monthParams, so the view
                // receives it on redraw.
                selectedDay = day;
                monthParams.put("selected_day", day);
                view.setMonthParams(monthParams);
                view.invalidate();
            }
        });
        monthView.setOnYearAndMonthChangeListener(new MonthView.OnYearAndMonthChangeListener() {
            @Override
            public void onYearAndMonthChange(String currentYearAndMoth) {
                yearMonthText.setText(currentYearAndMoth);
            }
        });

        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // Time.month is 0-based, like the months in minDate and maxDate, which fillMonthParams
        // relies on for its % 12 and / 12 arithmetic.
        rangeStart = new CalendarDay(time.year, time.month, time.monthDay);

        monthParams = new HashMap<>();
        fillMonthParams(monthOffset);
        monthParams.put("week_start", firstDayOfWeek);
        monthView.setMonthParams(monthParams);
        monthView.invalidate();
    }

    // 在选项中装入数据
    private void fillMonthParams(int offset) {
        // Example: rangeStart.month 10 with offset 3 gives originalMonth 13, so month 1 of the
        // following year. range_min and range_max carry the bounding day only in the start or end
        // month, and -1 elsewhere.
        final int originalMonth = rangeStart.month + offset;
        final int newMonth = originalMonth % 12;
        final int newYear = rangeStart.year + originalMonth / 12;
        int rangeMin = isRangeStartMonth(newYear, newMonth) ? rangeStart.day : -1;
        int rangeMax = isRangeEndMonth(newYear, newMonth) ? rangeEnd.day : -1;
        monthParams.put("year", newYear);
        monthParams.put("month", newMonth);
        monthParams.put("range_min", rangeMin);
        monthParams.put("range_max", rangeMax);
    }

    // 判断当前月是不是结束日期所在的月份
    private boolean isRangeEndMonth(int newYear, int newMonth) {
        return rangeEnd.year == newYear && rangeEnd.month == newMonth;
    }

    private boolean validateInput() {
        // The date is checked before the contacts; a non-null but empty contact list passes.
        if (selectedDay == null) {
            CommonUtils.showToast(this, "请选择参加时间");
            return false;
        }
        if (contacts == null) {
            CommonUtils.showToast(this, "请选择参加联系人");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or payment screen leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Replaces any earlier selection. If the extra is missing, contacts becomes null
                // and the label keeps its previous text.
                contacts = (ArrayList<ActivityContact>) data.getSerializableExtra("contact");
                if (contacts != null) {
                    // Nicknames are joined by commas with no trailing one; three contacts give
                    // "A,B,C".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < contacts.size(); i++) {
                        builder.append(contacts.get(i).getNickName());
                        if (i != contacts.size() - 1) {
                            builder.append(",");
                        }
                    }
                    contactText.setText(builder.toString());
                }
            } else if (requestCode == 112) {
                // Same result as the no-payment path in submitJoin, using the saved period because
                // periodValue isn't reachable here.
                if(joinType == 2) {
                    setResult(RESULT_OK);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_time", period);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The role is looked up for the activity's iid. If none exists, RoleCreator is asked
            // to create one, and the join goes ahead only when it reports 0, re-reading the role
            // first.
            case R.id.btn_submit:
                if (validateInput()) {
                    UserRole r = AppApplication.getCurrentUserRole(activityInfo.getIid());
                    if (r == null) {
                        RoleCreator.createRole(this, activityInfo.getIid(), true, new RoleCreator.RoleCallback() {
                            @Override
                            public void onResult(int result, List<UserRole> roles) {
                                if (result == 0) {
                                    UserRole role = AppApplication.getCurrentUserRole(activityInfo.getIid());
                                    joinWithRole(role);
                                }
                            }
                        });
                    } else {
                        joinWithRole(r);
                    }
                }
                break;
            case R.id.iv_month_left:
                // monthOffset never goes below 0, so the earliest month shown is the current one;
                // the right arrow has no limit here.
                if (monthOffset != 0) {
                    monthOffset--;
                    fillMonthParams(monthOffset);
                    monthView.setMonthParams(monthParams);
                    monthView.invalidate();
                }
                break;
            case R.id.iv_month_right:
                monthOffset++;
                fillMonthParams(monthOffset);
                monthView.setMonthParams(monthParams);
                monthView.invalidate();
                break;
            case R.id.ll_select_member:
                // The current contacts and joinType go to the picker, and its answer comes back as
                // request code 1.
                Intent intent = ActivityContactActivity.newIntent(this, activityInfo, contacts);
                intent.putExtra("type", joinType);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_activity);
        String info = getIntent().getStringExtra("obj");
        activityInfo = GsonUtil.fromJson(info, ActivityInfo.class);
        // Defaults to 0 when the caller sets no "type".
        joinType = getIntent().getIntExtra("type", 0);
        setTitle2(String.format("%s报名", getString(R.string.company_event_name)));
        initView();
        initCalendar();
        applyDayFilter(activityInfo);
        // Creates a role up front when none exists. The result is ignored here because the submit
        // handler checks for the role again.
        if (AppApplication.getCurrentUserRole(activityInfo.getIid()) == null) {
            RoleCreator.createRole(this, activityInfo.getIid(), true, new RoleCreator.RoleCallback() {
                @Override
                public void onResult(int result, List<UserRole> roles) {

                }
            });
        }
    }

}
