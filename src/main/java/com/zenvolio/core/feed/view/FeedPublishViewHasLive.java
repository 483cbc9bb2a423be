/*
 * Shows a full-screen overlay with four publish choices (text, image, video and a live item) that
 * pop in one after another and report a tap to an OnItemClickListener. show() makes the overlay
 * visible, fades it in and starts four pre-built entry animators, staggered at 0, 50, 150 and 250
 * ms; each entry reveals its item and ends in a bounce. A shared touch listener tracks one held
 * item in pressedView and enlarges it. An in-bounds release fires the matching callback and then
 * hide(), while a cancel just snaps the item back. Each onMeasure compares the text item's left
 * margin with a computed margin, and when they differ it posts layoutRunnable to set the text and
 * image margins outside the measure pass.
 */
package com.zenvolio.core.feed.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;

public class FeedPublishViewHasLive extends RelativeLayout {

    private ObjectAnimator alphaAnimator;
    private AnimatorSet textAnimator;
    private AnimatorSet imageAnimator;
    private AnimatorSet videoAnimator;
    private AnimatorSet liveAnimator;
    private LinearLayout textLayout;
    private LinearLayout imageLayout;
    private LinearLayout videoLayout;
    /**
     * Unlike the three LinearLayouts, this is a plain View; the touch listener and animators need
     * nothing more than View.
     */
    private View liveView;
    private OnItemClickListener onItemClickListener;
    /**
     * Bound to the looper of the thread that runs init; it is used only to defer layoutRunnable
     * out of onMeasure.
     */
    private Handler handler;
    /**
     * Rewrites the text and image margins, and is posted from onMeasure whenever the text margin
     * differs from the computed one.
     */
    private Runnable layoutRunnable;
    /**
     * The item currently held down. It is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private View pressedView;

    /**
     * One listener is shared by all four items, and the view argument decides which callback
     * fires.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // While one item is held, events for any other item are left unconsumed, so only one
            // item can be pressed and clicked at a time.
            if (pressedView != null && pressedView != view) {
                return false;
            }
            // These are captured into finals so the end callback, which runs after the 80 ms
            // shrink, can still read them.
            final float x = event.getX();
            final float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                        1f, 1.2f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                        1f, 1.2f);
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(80);
                animatorSet.start();
                // Set once the grow animation starts; later UP and CANCEL events must come from
                // this same item to pass the check above.
                pressedView = view;
                // Returning true claims the gesture, so the UP or CANCEL for this item reaches the
                // listener.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Cleared at once rather than after the animation, so another item can be pressed
                // while this one is still shrinking.
                pressedView = null;
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                        1.2f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                        1.2f, 1f);
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(80);
                animatorSet.addListener(new AnimatorListenerAdapter2() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A click counts only when the release is strictly inside the item's own
                        // coordinates. For example, on a 200×100 item, x=150,y=50 fires, while x=0
                        // or y=120 does not.
                        if (x > 0 && y > 0 && x < view.getWidth() && y < view.getHeight()) {
                            if (view == textLayout) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onTextClick();
                                }
                            } else if (view == imageLayout) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onImageClick();
                                }
                            } else if (view == videoLayout) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onVideoClick();
                                }
                            } else if (view == liveView) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onLiveClick();
                                }
                            }
                            // The overlay closes after any in-bounds release, with or without a
                            // listener.
                            hide();
                        }
                    }
                });
                animatorSet.start();
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressedView = null;
                // A cancel skips the shrink animation and fires no callback; the scale snaps
                // straight back to 1.
                view.setScaleX(1f);
                view.setScaleY(1f);
                return false;
            }
            return false;
        }
    };

    public FeedPublishViewHasLive(Context context) {
        super(context);
        init(context);
    }

    public FeedPublishViewHasLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedPublishViewHasLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a 200 ms scale from 0 to 1 for one item; each of the four entry sets wraps one of
     * these.
     */
    private AnimatorSet createItemAnimator(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter2() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Items stay INVISIBLE until their delayed entry starts, so the staggered ones do
                // not appear early.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the pop-in reaches full size, the item moves straight into a bounce.
                bounce(view);
            }
        });
        return animatorSet;
    }


    private void init(Context context) {
        setBackgroundColor(context.getResources().getColor(ResourceIds.ColorRes2.feed_publish_bg));
        inflate(context, ResourceIds.LayoutRes.layout_feed_publish_has_live, this);

        // The overlay stays hidden until show().
        setVisibility(View.GONE);

        textLayout = (LinearLayout) findViewById(ResourceIds.Id.feedPublishTextLL);
        imageLayout = (LinearLayout) findViewById(ResourceIds.Id.feedPublishImageLL);
        videoLayout = (LinearLayout) findViewById(ResourceIds.Id.feedPublishVideoLL);
        liveView = findViewById(ResourceIds.Id.feedPublishLiveVideo);
        textLayout.setOnTouchListener(touchListener);
        imageLayout.setOnTouchListener(touchListener);
        videoLayout.setOnTouchListener(touchListener);
        liveView.setOnTouchListener(touchListener);

        textLayout.setVisibility(View.INVISIBLE);
        imageLayout.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.INVISIBLE);
        liveView.setVisibility(View.INVISIBLE);

        textAnimator = new AnimatorSet();
        textAnimator.play(createItemAnimator(textLayout));

        imageAnimator = new AnimatorSet();
        imageAnimator.play(createItemAnimator(imageLayout)).after(50);

        videoAnimator = new AnimatorSet();
        videoAnimator.play(createItemAnimator(videoLayout)).after(150);

        liveAnimator = new AnimatorSet();
        // The live item enters last, 250 ms after show(); text enters at 0, image at 50 and video
        // at 150 ms.
        liveAnimator.play(createItemAnimator(liveView)).after(250);

        // The fade starts from 0.3 rather than 0 and lasts 100 ms.
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.3f, 1f);
        alphaAnimator.setDuration(100);

        // A tap on the overlay that misses every item dismisses it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });


        handler = new Handler();
        // Places the text and image items symmetrically around the center
        layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Recomputed when the runnable runs, from the measurements current at that time;
                // integer division drops any odd pixel.
                int margin = (getMeasuredWidth() - ScreenUtils.dp2px(60f) - textLayout.getMeasuredWidth() * 2) / 2;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
                layoutParams.leftMargin = margin;
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                imageLayoutParams.rightMargin = margin;
                // setLayoutParams requests a new layout, which measures again, and onMeasure then
                // finds the text margin matching and stops posting.
                textLayout.setLayoutParams(layoutParams);
                imageLayout.setLayoutParams(imageLayoutParams);
            }
        };
    }

    /**
     * Runs the scale through 1.2, 0.8, 1.15 and 1 over 300 ms. The four values are spaced evenly
     * and the interpolator is linear, so each of the three steps lasts 100 ms.
     */
    final void bounce(View view) {
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, .8f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, .8f, 1.15f, 1f);
        animator.play(scaleX).with(scaleY);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Restarts all five animators. Because hide() left the items INVISIBLE, each item reappears
     * only as its own entry begins.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        textAnimator.start();
        imageAnimator.start();
        videoAnimator.start();
        alphaAnimator.start();
        liveAnimator.start();
    }

    /**
     * Cancels any running entries first, then hides the overlay and resets all four items to
     * INVISIBLE.
     */
    public void hide() {
        textAnimator.cancel();
        imageAnimator.cancel();
        videoAnimator.cancel();
        alphaAnimator.cancel();
        liveAnimator.cancel();
        setVisibility(View.GONE);
        textLayout.setVisibility(View.INVISIBLE);
        imageLayout.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.INVISIBLE);
        liveView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only for VISIBLE; GONE and INVISIBLE both count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Adds onLiveClick for the fourth item; each callback runs just before the overlay hides.
     */
    public interface OnItemClickListener {
        void onTextClick();

        void onImageClick();

        void onVideoClick();

        void onLiveClick();
    }

    /**
     * The margin is (overlay width − dp2px(60f) − 2 × text width) / 2, and the text width stands
     * in for both items. For example, with a width of 1080, dp2px(60f) returning 180 and a text
     * width of 300, the margin is (1080 − 180 − 600) / 2 = 150. It is applied as the text
     * leftMargin and the image rightMargin. Rather than changing params during measurement, the
     * change is posted to the handler, and only when the current text margin differs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int margin = (getMeasuredWidth() - ScreenUtils.dp2px(60f) - textLayout.getMeasuredWidth() * 2) / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
        // Logs the current and the computed margin on every measure pass.
        LogUtil2.logInfo("onMeasure ", "current margin"+layoutParams.leftMargin);
        LogUtil2.logInfo("onMeasure ", "result margin"+margin);
        // Only the text margin is compared, because layoutRunnable always writes the image margin
        // together with it.
        if (layoutParams.leftMargin != margin) {
            handler.post(layoutRunnable);
        }
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClickListener = onItemClick;
    }

    /**
     * Gives empty bodies for all four Animator.AnimatorListener callbacks, so anonymous listeners
     * override only the ones they need.
     */
    public class AnimatorListenerAdapter2 implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
