/*
 * Lets a moderator pick how long a member is silenced and sends that duration to the server. Four
 * preset rows carry their duration in milliseconds as the tag of their check image. A fifth,
 * custom row gets its tag only after the user confirms values on three number wheels in a slide-up
 * panel. selectedView holds the image whose tag will be sent, and onClick moves the check mark by
 * hiding the old image and showing the new one. The submit button reads that tag and sends it with
 * the channel and role ids; on success it returns them to the caller and closes.
 */
package com.zenvolio.core.circle.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds.Id;
import com.zenvolio.core.ResourceIds.LayoutRes;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.SilenceAddParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.loopview.LoopListener;
import com.zenvolio.core.view.loopview.LoopView;

import java.util.ArrayList;

public class CircleMemberForbidTimeActivity extends TitleBarActivity {

    /**
     * onCreate reads both extras back with -1 when they are absent, and the same role id is echoed
     * in the result of a successful request.
     */
    public static Intent createIntent(Activity activity, long channelId, long roleId) {
        Intent intent = new Intent(activity, CircleMemberForbidTimeActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    private ImageView tenMinImage;

    private ImageView oneHourImage;

    private ImageView twoHourImage;

    private ImageView oneDayImage;

    private TextView customText;

    private ImageView customImage;

    /**
     * Image of the currently checked row; its Long tag is the wait time in milliseconds that the
     * submit button sends. It starts as the ten-minute image.
     */
    private View selectedView;

    /**
     * Its visibility decides whether tapping the custom row opens or closes it, and the submit
     * button is hidden while it is shown.
     */
    private RelativeLayout timePanel;

    private Button okButton;

    /**
     * Starts at 2 to match the day wheel, which initViews positions at index 2.
     */
    private long days = 2;

    /**
     * Wheel selections are stored as indices; each wheel lists values from 0 upward in steps of
     * one, so an index equals its value.
     */
    private long hours = 0;

    private long minutes = 0;

    private Handler handler;

    private long channelId;

    private long roleId;

    /**
     * The two animators guard each other: a show is ignored while a hide runs and the reverse, so
     * taps during a 200 ms slide are dropped.
     */
    private ObjectAnimator showAnimator;

    private ObjectAnimator hideAnimator;

    private void initViews() {
        timePanel = (RelativeLayout) findViewById(Id.rl_select_time);
        LoopView dayLoopView = (LoopView) findViewById(Id.loopview_day);
        LoopView hourLoopView = (LoopView) findViewById(Id.loopview_hour);
        LoopView minLoopView = (LoopView) findViewById(Id.loopview_min);

        configureLoopView(dayLoopView);
        configureLoopView(hourLoopView);
        configureLoopView(minLoopView);

        ArrayList<String> days = new ArrayList<>();
        ArrayList<String> hours = new ArrayList<>();
        ArrayList<String> mins = new ArrayList<>();

        // Day wheel offers 0 to 29, hour wheel 0 to 23, minute wheel 0 to 59.
        for (int i = 0; i <= 29; i++) {
            days.add(String.valueOf(i));
        }

        dayLoopView.setArrayList(days);
        dayLoopView.setPosition(2);
        dayLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                CircleMemberForbidTimeActivity.this.days = index;
            }
        });

        for (int i = 0; i <= 23; i++) {
            hours.add(String.valueOf(i));
        }
        hourLoopView.setArrayList(hours);
        hourLoopView.setPosition(0);
        hourLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                CircleMemberForbidTimeActivity.this.hours = index;
            }
        });

        for (int i = 0; i <= 59; i++) {
            mins.add(String.valueOf(i));
        }

        minLoopView.setArrayList(mins);
        minLoopView.setPosition(0);
        minLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                CircleMemberForbidTimeActivity.this.minutes = index;
            }
        });
        LinearLayout tenMinLayout = (LinearLayout) findViewById(Id.ll_ten_min);
        LinearLayout oneHourLayout = (LinearLayout) findViewById(Id.ll_one_hour);
        LinearLayout twoHourLayout = (LinearLayout) findViewById(Id.ll_tw_hour);
        LinearLayout oneDayLayout = (LinearLayout) findViewById(Id.ll_one_day);
        LinearLayout customLayout = (LinearLayout) findViewById(Id.ll_custom);

        tenMinImage = (ImageView) findViewById(Id.img_ten_min);
        oneHourImage = (ImageView) findViewById(Id.img_one_hour);
        twoHourImage = (ImageView) findViewById(Id.img_tw_hour);
        oneDayImage = (ImageView) findViewById(Id.img_one_day);
        customText = (TextView) findViewById(Id.tv_custom);
        customImage = (ImageView) findViewById(Id.img_custom);

        // Preset tags in milliseconds: 600,000 for ten minutes, 3,600,000 for one hour, 7,200,000
        // for two hours, 86,400,000 for one day. The L suffix makes each a Long, which the (Long)
        // cast in onClick needs; an Integer tag would throw ClassCastException there.
        tenMinImage.setTag(10 * 60 * 1000L);
        oneHourImage.setTag(60 * 60 * 1000L);
        twoHourImage.setTag(2 * 60 * 60 * 1000L);
        oneDayImage.setTag(24 * 60 * 60 * 1000L);

        // Ten minutes is the default, so only its check image stays visible; the custom image has
        // no tag until a custom time is confirmed.
        selectedView = tenMinImage;

        oneHourImage.setVisibility(View.INVISIBLE);
        oneDayImage.setVisibility(View.INVISIBLE);
        twoHourImage.setVisibility(View.INVISIBLE);
        customImage.setVisibility(View.INVISIBLE);

        tenMinLayout.setOnClickListener(this);
        oneHourLayout.setOnClickListener(this);
        twoHourLayout.setOnClickListener(this);
        oneDayLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);

        findViewById(Id.ok).setOnClickListener(this);
        findViewById(Id.cancel).setOnClickListener(this);
        // The panel itself is registered, but onClick has no branch for its id, so a tap there
        // only reaches super.onClick.
        findViewById(Id.rl_select_time).setOnClickListener(this);
        // ok_time is the final submit button; ok and cancel above belong to the time panel.
        okButton = (Button) findViewById(Id.ok_time);
        okButton.setOnClickListener(this);
    }

    /**
     * Sends the silence request for the given milliseconds. On success it returns role_id and
     * extra_time (the same milliseconds) with RESULT_OK and finishes. On a failed response the
     * screen stays open with a toast, and transport errors go to the base error listener.
     */
    private void requestSilence(long waitTime) {
        SilenceAddParam request = new SilenceAddParam(BaseApplication.getAccessToken());
        request.setApiCid(channelId);
        request.setApiModifyRid(roleId);
        request.setApiWaitTime(waitTime);
        sendRequest(new ApiRequest(request, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                // onResponse below forwards here, so calling super.onResponse keeps whatever the
                // base listener does with each response before the result is checked.
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(CircleMemberForbidTimeActivity.this, "设置禁言成功");
                    Intent intent = new Intent();
                    intent.putExtra("role_id", roleId);
                    intent.putExtra("extra_time", waitTime);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    CommonUtils.showToast(CircleMemberForbidTimeActivity.this, "服务器出错");
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    private void showTimePanel() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }

        // INVISIBLE keeps the panel in layout without showing it at rest. The posted runnable runs
        // after this click is handled, giving getHeight a chance to reflect a measured panel, and
        // slides it from its own height below up to 0.
        timePanel.setVisibility(View.INVISIBLE);
        // Stays hidden until hideTimePanel's end callback makes it visible again.
        okButton.setVisibility(View.GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                timePanel.setVisibility(View.VISIBLE);
                showAnimator = ObjectAnimator.ofFloat(timePanel, "translationY", timePanel.getHeight(), 0);
                showAnimator.setDuration(200);
                showAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                showAnimator.start();
            }
        });
    }

    private void hideTimePanel() {
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Slides the panel down from 0 to its own height before it is removed.
                hideAnimator = ObjectAnimator.ofFloat(timePanel, "translationY", 0, timePanel.getHeight());
                hideAnimator.setDuration(200);
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Visibility changes wait for the end of the slide. Until then timePanel
                        // still reads VISIBLE, so onClick treats the panel as open.
                        timePanel.setVisibility(View.GONE);
                        okButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                hideAnimator.start();
            }
        });
    }

    /**
     * Applied to each of the three wheels: setNotLoop and a text size of 20.
     */
    public void configureLoopView(LoopView loopView) {
        loopView.setNotLoop();
        loopView.setTextSize(20);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Each preset branch closes the panel if it is open, then moves the check mark; the tag
        // set in initViews already holds the duration for submit.
        if (id == Id.ll_ten_min) {
            if (timePanel.getVisibility() == View.VISIBLE)
                hideTimePanel();
            selectedView.setVisibility(View.INVISIBLE);
            selectedView = tenMinImage;
            tenMinImage.setVisibility(View.VISIBLE);
        } else if (id == Id.ll_one_hour) {
            if (timePanel.getVisibility() == View.VISIBLE)
                hideTimePanel();
            selectedView.setVisibility(View.INVISIBLE);
            selectedView = oneHourImage;
            oneHourImage.setVisibility(View.VISIBLE);
        } else if (id == Id.ll_tw_hour) {
            if (timePanel.getVisibility() == View.VISIBLE)
                hideTimePanel();
            selectedView.setVisibility(View.INVISIBLE);
            selectedView = twoHourImage;
            twoHourImage.setVisibility(View.VISIBLE);
        } else if (id == Id.ll_one_day) {
            if (timePanel.getVisibility() == View.VISIBLE)
                hideTimePanel();
            selectedView.setVisibility(View.INVISIBLE);
            selectedView = oneDayImage;
            oneDayImage.setVisibility(View.VISIBLE);
        } else if (id == Id.ll_custom) {
            // The custom row only toggles the panel; selection moves to the custom image when the
            // panel's ok is pressed.
            if (timePanel.getVisibility() == View.VISIBLE) {
                hideTimePanel();
            } else {
                showTimePanel();
            }
        } else if (id == Id.cancel) {
            hideTimePanel();
        } else if (id == Id.ok) {
            long tempDay = days;
            long tempHour = hours;
            long tempMins = minutes;

            // All three at zero is rejected with a toast, and the current selection and label stay
            // unchanged.
            if (tempDay == 0 && tempHour == 0 && tempMins == 0) {
                CommonUtils.showToast(this, "请选择有效时间");
            } else {
                StringBuilder sb = new StringBuilder();
                // Only non-zero parts go into the label; for example 0 days, 2 hours, 0 minutes
                // gives just the hours part.
                if (tempDay != 0) {
                    sb.append(tempDay).append("天");
                }
                if (tempHour != 0) {
                    sb.append(tempHour).append("小时");
                }
                if (tempMins != 0) {
                    sb.append(tempMins).append("分钟");
                }
                customText.setText(sb.toString());

                hideTimePanel();

                selectedView.setVisibility(View.INVISIBLE);
                selectedView = customImage;
                // Example: 1 day, 2 hours, 30 minutes gives 86,400,000 + 7,200,000 + 1,800,000 =
                // 95,400,000 ms. The days operand is a long, so the whole sum is computed in long.
                customImage.setTag(tempDay * 24 * 60 * 60 * 1000 + tempHour * 60 * 60 * 1000 + tempMins * 60 * 1000);
                customImage.setVisibility(View.VISIBLE);
            }
        } else if (id == Id.ok_time) {
            // selectedView only points at tagged images: customImage is selected in the same
            // handler that sets its tag.
            long waitTime = ((Long) selectedView.getTag()).longValue();
            requestSilence(waitTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_set_forbid_time);

        setTitle2("禁言时长");
        channelId = getIntent().getLongExtra("channel_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);

        // Main-thread handler used by showTimePanel to defer the slide-in until after the current
        // event.
        handler = new Handler();

        initViews();
    }
}
