/*
 * Shows a full-screen overlay with three publish choices (text, image and video) that pop in one
 * after another and report a tap to an OnItemClickListener. show() makes the overlay visible,
 * fades it from 0.3 to full alpha and starts three pre-built entry animators, staggered at 0, 50
 * and 150 ms. Each entry reveals its item and ends in a bounce. A shared touch listener enlarges
 * an item while it is held; when the item is released inside its bounds, the listener calls the
 * matching callback and then hide(). hide() also runs when the overlay background is tapped: it
 * cancels the animators and resets the items to INVISIBLE, so each show() replays the entry.
 */
package com.zenvolio.core.feed.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvolio.core.ResourceIds;

public class FeedPublishView extends RelativeLayout {

    /**
     * Fades the whole overlay in; it is built once in init and restarted on each show().
     */
    private ObjectAnimator alphaAnimator;
    /**
     * Entry sets, one per item, each wrapping one set from createItemAnimator; the image and video
     * sets carry a start delay (see init).
     */
    private AnimatorSet textAnimator;
    private AnimatorSet imageAnimator;
    private AnimatorSet videoAnimator;
    private LinearLayout textLayout;
    private LinearLayout imageLayout;
    private LinearLayout videoLayout;
    /**
     * Optional: every dispatch checks it for null, so a tap before setOnItemClick only hides the
     * overlay.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * One listener is shared by all three items, and the view argument decides which callback
     * fires.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // These are captured into finals so the end callback, which runs after the 80 ms
            // shrink, can still read them.
            final float x = event.getX();
            final float y = event.getY();
            final boolean released = event.getAction() == MotionEvent.ACTION_UP;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                        1f, 1.2f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                        1f, 1.2f);
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(80);
                animatorSet.start();
                // Returning true claims the gesture, so the following UP or CANCEL event for this
                // item reaches the listener.
                return true;
            } else if (released || event.getAction() == MotionEvent.ACTION_CANCEL) {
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
                        // A click counts only on a release strictly inside the item's own
                        // coordinates. For example, on a 200×100 item, x=150,y=50 fires, while
                        // x=210 or y=0 does not.
                        if (released && x > 0 && y > 0 && x < view.getWidth() && y < view.getHeight()) {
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
                            }
                            // The overlay closes after any in-bounds release, whether or not a
                            // listener is set.
                            hide();
                        }
                    }
                });
                animatorSet.start();
                return false;
            }
            return false;
        }
    };

    public FeedPublishView(Context context) {
        super(context);
        init(context);
    }

    public FeedPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedPublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a 200 ms scale from 0 to 1 for one item, which the caller wraps in a possibly delayed
     * set.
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
                // Items stay INVISIBLE until their delayed entry actually starts, so the staggered
                // ones do not appear early.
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
        inflate(context, ResourceIds.LayoutRes.layout_feed_publish, this);

        // The overlay starts hidden, and only show() makes it visible.
        setVisibility(View.GONE);

        textLayout = (LinearLayout) findViewById(ResourceIds.Id.feedPublishTextLL);
        imageLayout = (LinearLayout) findViewById(ResourceIds.Id.feedPublishImageLL);
        videoLayout = (LinearLayout) findViewById(ResourceIds.Id.feedPublishVideoLL);

        textLayout.setOnTouchListener(touchListener);
        imageLayout.setOnTouchListener(touchListener);
        videoLayout.setOnTouchListener(touchListener);

        textLayout.setVisibility(View.INVISIBLE);
        imageLayout.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.INVISIBLE);

        textAnimator = new AnimatorSet();
        textAnimator.play(createItemAnimator(textLayout));

        imageAnimator = new AnimatorSet();
        // after(50) holds the image entry back by 50 ms, and the video entry is held back 150 ms,
        // so all three appear in sequence from the same show() call.
        imageAnimator.play(createItemAnimator(imageLayout)).after(50);

        videoAnimator = new AnimatorSet();
        videoAnimator.play(createItemAnimator(videoLayout)).after(150);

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
     * Restarts every entry animator. Because hide() left the items INVISIBLE, each item reappears
     * only as its own entry starts.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        textAnimator.start();
        imageAnimator.start();
        videoAnimator.start();
        alphaAnimator.start();
    }

    /**
     * Cancels any running entries first, then hides the overlay and resets each item to INVISIBLE,
     * ready for the next show().
     */
    public void hide() {
        textAnimator.cancel();
        imageAnimator.cancel();
        videoAnimator.cancel();
        alphaAnimator.cancel();
        setVisibility(View.GONE);
        textLayout.setVisibility(View.INVISIBLE);
        imageLayout.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only for VISIBLE; GONE after hide() and INVISIBLE both count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Receives which item was tapped; each callback runs just before the overlay hides.
     */
    public interface OnItemClickListener {
        void onTextClick();
        void onImageClick();
        void onVideoClick();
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
