/*
 * ImageView that animates a voice icon by cycling drawable frames while playing and shows the
 * first frame when idle. play starts a Timer that posts to a Handler every 200 ms, and the Handler
 * swaps the image on its own thread. stop cancels the timer and resets to the idle frame after 400
 * ms. Detaching pauses a running animation, and attaching again resumes it.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvolio.core.ResourceIds;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceImageView extends ImageView{

    private int frameIndex = 0;

    /**
     * Frame 0 is the idle image; frames 1 to 3 are the ones animated.
     */
    private int[] imgIds = {ResourceIds.DrawableRes2.msg_voice_ic0_left
            , ResourceIds.DrawableRes2.msg_voice_ic1_left
            , ResourceIds.DrawableRes2.msg_voice_ic2_left
            , ResourceIds.DrawableRes2.msg_voice_ic3_left};

    private Timer timer;

    /**
     * Set on detach only when a timer was running, and cleared by stop and by the resume itself.
     */
    private boolean resumeOnAttach = false;

    /**
     * A Handler created without arguments is bound to the looper of the thread that constructs the
     * view, so image changes happen there and not on the Timer thread.
     */
    private Handler handler = new Handler(){
        // With four frames, frameIndex 0, 1, 2, 3, 4 maps to frames 1, 2, 3, 1, 2. frameIndex is
        // never reset, so a new play continues the cycle where it left off.
        @Override
        public void handleMessage(Message msg) {
            // 循环播放第1帧之后的帧
            setImageResource(imgIds[frameIndex % (imgIds.length - 1) + 1]);
            frameIndex ++;
        }
    };

    public VoiceImageView(Context context) {
        // This constructor calls super directly rather than the three-argument constructor, so no
        // idle frame is set until setType or play.
        super(context, null, 0);
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(imgIds[0]);
    }

    public void play(){
        // Any earlier timer is cancelled, so only one timer drives the frames.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 200);
    }

    /**
     * 0 selects the left-facing frames and any other value the right-facing ones; either way the
     * view returns to the idle frame.
     */
    public void setType(int type){
        if (type == 0) {
            imgIds = new int[]{ResourceIds.DrawableRes2.msg_voice_ic0_left
                    , ResourceIds.DrawableRes2.msg_voice_ic1_left
                    , ResourceIds.DrawableRes2.msg_voice_ic2_left
                    , ResourceIds.DrawableRes2.msg_voice_ic3_left};
        } else {
            imgIds = new int[]{ResourceIds.DrawableRes2.msg_voice_ic0_right
                    , ResourceIds.DrawableRes2.msg_voice_ic1_right
                    , ResourceIds.DrawableRes2.msg_voice_ic2_right
                    , ResourceIds.DrawableRes2.msg_voice_ic3_right};
        }
        setImageResource(imgIds[0]);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Remembers whether an animation was running, so onAttachedToWindow can restart it.
        resumeOnAttach = timer != null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    public void stop(){
        resumeOnAttach = false;
        if (timer != null){
            timer.cancel();
            timer = null;
            // The idle frame is restored only if a timer was running, 400 ms after it is
            // cancelled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setImageResource(imgIds[0]);
                }
            },400);
        }
    }

}
