/*
 * Runs a pull-down profile header inside a ScrollView: scroll 0 shows the header fully opened,
 * scrollLimit shows it collapsed, and positions past that scroll the content normally. Each scroll
 * change inside that range becomes a progress from 0 to 1 that pins the header, fades six tag
 * views and moves them toward one screen point, tints the avatar border, sets the content margins
 * and sizes the ArcLayout's arc. Touch handling tracks a small rubber-band pull at the top and on
 * release springs it back, snaps the header open or closed with an ObjectAnimator driving setT, or
 * reports a tap. Layout-dependent values are captured once by one-shot global layout listeners, so
 * the effects need one layout pass first.
 */
package com.zenvolio.app.view.deboostview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.animation.ViewAnimationCompat;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PullLayout extends ScrollView {

    /**
     * Open means the header rests at scroll 0 and Close at scrollLimit; state stays null until an
     * open or close animation ends, so isOpen is false at start and the first toggle opens.
     */
    public enum PullState {
        Open, Close
    }

    // 滚动弹性限制
    private int scrollLimit;

    private RelativeLayout contentLayout;

    /**
     * Visible height inside the padding, less the bottom bar height in some role cases; set once
     * on first layout.
     */
    private int viewportHeight;

    /**
     * One animator is shared by open, close and springBack, and each starts only when none is
     * running, so a running animation is never replaced.
     */
    private ObjectAnimator animator;

    private PullState state;

    /**
     * True during a gesture or an open/close animation; outside it onScrollChanged snaps any
     * header-range scroll back to scrollLimit instead of applying effects.
     */
    private boolean scrolling;

    /**
     * Downward finger travel measured while scrolled to exactly 0; any other scroll position
     * resets it to 0.
     */
    private float dragDistance = -1;

    private float touchStartY = -1;

    private int touchSlop;

    // 头部
    private View topView;

    private ArcLayout userInfoPanel;

    private CircleImageView avatar;

    /**
     * Set once an event was rewritten to ACTION_UP; further events of the gesture are dropped
     * until the next ACTION_DOWN.
     */
    private boolean touchLocked;

    private List<TextView> tagViews;

    /**
     * Screen point, as x and y, that every tag moves toward as the header collapses.
     */
    private int[] targetPosition;

    /**
     * Screen positions of the tags from their first layout; each stays null until then, and
     * applyPullProgress only fades a tag whose position is still null.
     */
    private int[] tag1Location;

    private int[] tag2Location;

    private int[] tag3Location;

    private int[] tag4Location;

    private int[] tag5Location;

    private int[] tag6Location;

    private float downX;

    private float downY;

    /**
     * Starts at -1 so the first setContentMargin call always applies.
     */
    private int contentMargin = -1;

    /**
     * Left margin the layout file gives the content, read once before it is zeroed.
     */
    private int defaultContentMargin;

    private OnSingleClickListener clickListener;

    private Context context;

    public interface OnSingleClickListener {

        public void onClick();
    }

    /**
     * Compared with the current user role's id on first layout to decide whether the bottom bar
     * height is taken off the viewport.
     */
    private long roleId;

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Collapsed scroll position: the viewport less the panel's height and top margin, e.g. 1000 -
     * (300 + 100) = 600.
     */
    private int computeScrollLimit(int height) {
        int titleHeight = userInfoPanel.getHeight();
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) userInfoPanel.getLayoutParams();
        int marginBottom = layoutParams.topMargin;
        return height - (titleHeight + marginBottom);
    }

    /**
     * Blends each ARGB channel linearly; e.g. ratio 0.5 from 0x55FFFFFF to 0 gives alpha 85 +
     * (int)(-42.5) = 43 and each colour 255 - 127 = 128, so 0x2B808080. Channels stay in 0..255
     * only for ratios from 0 to 1.
     */
    private Integer interpolateColor(float ratio, Object startValue, Integer endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return ((startA + (int) (ratio * (endA - startA))) << 24)
                | ((startR + (int) (ratio * (endR - startR))) << 16)
                | ((startG + (int) (ratio * (endG - startG))) << 8)
                | (startB + (int) (ratio * (endB - startB)));
    }

    /**
     * Applies one progress value to every header effect: at 0 tags are opaque and in place, at 1
     * they are transparent and sitting on targetPosition. Negative values from an overshoot push
     * alpha above 1 and move tags away from the target.
     */
    private void applyPullProgress(float progress) {
        // Under 0.003 counts as fully open, so the content spans the full width; any collapse
        // restores the inset; setContentMargin skips repeats, so this costs no relayout per frame.
        if (progress < 0.003) {
            setContentMargin(0);
        } else {
            setContentMargin(defaultContentMargin);
        }

        ViewAnimationCompat.setAlpha(tagViews.get(0), 1.f - progress);
        if (tag1Location != null) {
            ViewAnimationCompat.setTranslationX(tagViews.get(0),
                    progress * (targetPosition[0] - tag1Location[0]));
            ViewAnimationCompat.setTranslationY(tagViews.get(0),
                    progress * (targetPosition[1] - tag1Location[1]));
        }
        ViewAnimationCompat.setAlpha(tagViews.get(1), 1.f - progress);
        if (tag2Location != null) {
            ViewAnimationCompat.setTranslationX(tagViews.get(1),
                    progress * (targetPosition[0] - tag2Location[0]));
            ViewAnimationCompat.setTranslationY(tagViews.get(1),
                    progress * (targetPosition[1] - tag2Location[1]));
        }
        ViewAnimationCompat.setAlpha(tagViews.get(2), 1.f - progress);
        if (tag3Location != null) {
            ViewAnimationCompat.setTranslationX(tagViews.get(2),
                    progress * (targetPosition[0] - tag3Location[0]));
            ViewAnimationCompat.setTranslationY(tagViews.get(2),
                    progress * (targetPosition[1] - tag3Location[1]));
        }
        ViewAnimationCompat.setAlpha(tagViews.get(3), 1.f - progress);
        if (tag4Location != null) {
            ViewAnimationCompat.setTranslationX(tagViews.get(3),
                    progress * (targetPosition[0] - tag4Location[0]));
            ViewAnimationCompat.setTranslationY(tagViews.get(3),
                    progress * (targetPosition[1] - tag4Location[1]));
        }
        ViewAnimationCompat.setAlpha(tagViews.get(4), 1.f - progress);
        if (tag5Location != null) {
            ViewAnimationCompat.setTranslationX(tagViews.get(4),
                    progress * (targetPosition[0] - tag5Location[0]));
            ViewAnimationCompat.setTranslationY(tagViews.get(4),
                    progress * (targetPosition[1] - tag5Location[1]));
        }
        ViewAnimationCompat.setAlpha(tagViews.get(5), 1.f - progress);
        if (tag6Location != null) {
            ViewAnimationCompat.setTranslationX(tagViews.get(5),
                    progress * (targetPosition[0] - tag6Location[0]));
            ViewAnimationCompat.setTranslationY(tagViews.get(5),
                    progress * (targetPosition[1] - tag6Location[1]));
        }

        // The colour blend is only valid within 0..1, so overshoot values leave the border as it
        // was.
        if (progress <= 1.f && progress >= 0) {
            avatar.setBorderColor(interpolateColor(progress, 0x55FFFFFF, 0));
        }
    }

    /**
     * Translating the header by the scroll amount cancels the scroll, so it keeps its place on
     * screen while the arc grows toward 70dp at scrollLimit.
     */
    private void updateArcForScroll(int y) {
        float progress = ((float) y) / scrollLimit;
        ViewAnimationCompat.setTranslationY(topView, y);
        applyPullProgress(progress);
        userInfoPanel.setRadius(progress);
    }

    /**
     * Stretches the header by the overshoot instead of moving it, e.g. scrollLimit 600 and scrollY
     * -20 give a 620-pixel header and a progress of -0.033.
     */
    private void adjustTopHeight(int scrollY) {
        topView.getLayoutParams().height = scrollLimit - scrollY;
        topView.requestLayout();
        applyPullProgress(((float) scrollY) / scrollLimit);
    }

    /**
     * Fills targetPosition, touchSlop and the tag list; tagViews must hold exactly these six
     * before applyPullProgress or setTags runs, since both index 0 to 5.
     */
    private void initTagViews() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int topBar =
                getResources().getDimensionPixelOffset(R.dimen.content_view_margin_top);
        // 25dp below the top bar, and 25dp left of the screen's center line.
        int y = topBar + ScreenUtils.dp2px(25.0F);
        int x = screenWidth / 2 - ScreenUtils.dp2px(25.0F);
        targetPosition = new int[] {
                x, y
        };
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // List order fixes each tag's index for applyPullProgress and setTags.
        tagViews = new ArrayList<TextView>();
        tagViews.add((TextView) findViewById(R.id.tag1));
        tagViews.add((TextView) findViewById(R.id.tag2));
        tagViews.add((TextView) findViewById(R.id.tag3));
        tagViews.add((TextView) findViewById(R.id.tag4));
        tagViews.add((TextView) findViewById(R.id.tag5));
        tagViews.add((TextView) findViewById(R.id.tag6));

        // Each listener removes itself, so a tag's screen position is read only once, after its
        // first layout.
        tagViews.get(0).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagViews.get(0).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tag1Location = new int[2];
                        tagViews.get(0).getLocationOnScreen(tag1Location);
                    }
                });

        tagViews.get(1).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagViews.get(1).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tag2Location = new int[2];
                        tagViews.get(1).getLocationOnScreen(tag2Location);
                    }
                });
        tagViews.get(2).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagViews.get(2).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tag3Location = new int[2];
                        tagViews.get(2).getLocationOnScreen(tag3Location);
                    }
                });

        tagViews.get(3).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagViews.get(3).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tag4Location = new int[2];
                        tagViews.get(3).getLocationOnScreen(tag4Location);
                    }
                });

        tagViews.get(4).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagViews.get(4).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tag5Location = new int[2];
                        tagViews.get(4).getLocationOnScreen(tag5Location);
                    }
                });

        tagViews.get(5).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagViews.get(5).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tag6Location = new int[2];
                        tagViews.get(5).getLocationOnScreen(tag6Location);
                    }
                });
    }

    /**
     * Undoes a small rubber-band pull by animating setT from the pulled offset back to 0 in 150ms,
     * e.g. a 10-pixel drag starts at -2.
     */
    private void springBack() {
        if (animator == null || !animator.isRunning()) {
            animator = ObjectAnimator.ofInt(this, "t", (int) (-dragDistance / 5), 0);
            animator.setDuration(150);
            animator.start();
        }
    }

    /**
     * Only changes the layout when the value differs, because applyPullProgress calls this on
     * every scroll frame.
     */
    private void setContentMargin(int margin) {
        if (contentMargin != margin) {
            contentMargin = margin;
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            contentLayout.setLayoutParams(params);
            contentLayout.requestLayout();
        }
    }

    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    public boolean isOpen() {
        return state == PullState.Open;
    }

    /**
     * Animates setT from the current scroll to scrollLimit in 250ms, then records Close; ignored
     * while any animation runs.
     */
    public void close() {
        if (animator == null || !animator.isRunning()) {
            animator =
                    ObjectAnimator.ofInt(this, "t", getScrollY(), scrollLimit);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    scrolling = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    scrolling = false;
                    state = PullState.Close;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            animator.setDuration(250);
            animator.start();
        }
    }

    /**
     * Animates setT through an overshoot above the top and back to 0 in 400ms, then records
     * Close's opposite, Open; e.g. from 600 it runs 600, -272, 0, and the negative part stretches
     * the header via adjustTopHeight.
     */
    public void open() {
        if (animator == null || !animator.isRunning()) {
            animator =
                    ObjectAnimator.ofInt(this, "t", getScrollY(), (int) (-getScrollY() / 2.2f), 0);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    scrolling = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    scrolling = false;
                    state = PullState.Open;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            animator.setDuration(400);
            animator.start();
        }
    }

    public long getRoleId() {
        return roleId;
    }

    /**
     * Finds the child views by id and registers a one-shot listener that sizes the header once the
     * view has been laid out.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVerticalScrollBarEnabled(false);

        topView = findViewById(R.id.rl_top);
        contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
        userInfoPanel = (ArcLayout) findViewById(R.id.userInfoPanel);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        // Matches the start colour that applyPullProgress blends from.
        avatar.setBorderColor(0x55FFFFFF);
        initTagViews();
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewportHeight = getHeight() - getPaddingBottom() - getPaddingTop();
                // The hosting context must be a BaseActivity2, or this cast fails.
                UserRole userRole = AppApplication
                        .getUserRole(((BaseActivity2) context).getInterestId2());
                // A bottom bar is taken off when the user has a role with a non-zero id and either
                // the host is IndexActivity or the role's id differs from roleId.
                if (userRole != null && userRole.getId() != 0) {
                    if (PullLayout.this.context instanceof IndexActivity
                            || roleId != userRole.getId()) {
                        viewportHeight = viewportHeight
                                - getResources().getDimensionPixelOffset(R.dimen.main_bottom_bar_height);
                    }
                }
                scrollLimit = computeScrollLimit(viewportHeight);
                // Read before setContentMargin(0) below, otherwise the default would be captured
                // as 0.
                defaultContentMargin = ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin;
                setContentMargin(0);
                // Starts collapsed, with the header exactly filling the range above scrollLimit.
                scrollTo(0, scrollLimit);
                topView.getLayoutParams().height = scrollLimit;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchLocked = false;
                scrolling = true;
                touchStartY = ev.getY();
                // A new gesture has not dragged yet, so a tap is not taken for an overscroll.
                dragDistance = 0;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Only the header range up to scrollLimit drives the effects; scrolling past it moves the
     * content with no header changes.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t <= scrollLimit) {
            // Exactly scrollLimit is accepted even outside a gesture so the collapsed state is
            // applied; other positions there are pushed back to it.
            if (scrolling || t == scrollLimit) {
                updateArcForScroll(t);
            } else {
                scrollTo(0, scrollLimit);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // While an open or close animation runs, each incoming event is rewritten to ACTION_UP and
        // the gesture is locked, so the touch cannot fight the animation.
        if (animator != null && animator.isRunning()) {
            ev.setAction(MotionEvent.ACTION_UP);
            touchLocked = true;
        }
        if (touchLocked && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return ret;
        }

        // A second finger while the header is in view ends the gesture as a release.
        if (ev.getActionIndex() != 0 && getScrollY() < scrollLimit) {
            ev.setAction(MotionEvent.ACTION_UP);
            touchLocked = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                scrolling = false;
                // Release decisions only apply in the header range; below it ScrollView handles
                // the release.
                if (getScrollY() < scrollLimit) {
                    // Partway positions toggle, because a drag away from 0 resets dragDistance to
                    // 0; a small pull at the very top springs back instead.
                    if (getScrollY() != 0 || (dragDistance > 0 && dragDistance < touchSlop)) {
                        if (dragDistance != 0) {
                            springBack();
                        } else {
                            toggle();
                        }
                        return true;
                    } else {
                        // Fully open with no pull: a release within 10 pixels of the press counts
                        // as a tap.
                        if (clickListener != null
                                && Math.abs(ev.getX() - downX) < 10.0F
                                && Math.abs(ev.getY() - downY) < 10.0F) {
                            clickListener.onClick();
                        }
                        return ret;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrolling = true;
                // Away from 0 the drag is re-anchored, so a pull is measured only from the moment
                // the top is reached.
                if (getScrollY() != 0) {
                    dragDistance = 0;
                    touchStartY = ev.getY();
                } else {
                    dragDistance = ev.getY() - touchStartY;
                    // Pulls shorter than touchSlop move the view by a fifth, e.g. touchSlop 16 and
                    // a 10-pixel drag give setT(-2); longer or upward drags go to ScrollView.
                    if (dragDistance > 0 && dragDistance < touchSlop) {
                        setT((int) (-dragDistance / 5));
                        return true;
                    }
                }
                break;
        }

        ret = super.onTouchEvent(ev);
        return ret;
    }

    /**
     * Called only for a tap while the header is fully open.
     */
    public void setOnSingleClickListner(OnSingleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    /**
     * Property setter for the animators' "t" property, which ObjectAnimator reaches by its name;
     * negative values also stretch the header.
     */
    public void setT(int scrollY) {
        scrollTo(0, scrollY);

        if (scrollY < 0) {
            adjustTopHeight(scrollY);
        }
    }

    /**
     * Hides all six tags, then shows one view per entry returned by InterestUtil.randomIndexes,
     * with tags[i] placed on the view at index[i].
     */
    public void setTags(String[] tags) {
        for (int i = 0; i < tagViews.size(); i++) {
            tagViews.get(i).setVisibility(View.GONE);
        }
        if (tags != null && tags.length > 0) {
            int[] index = InterestUtil.randomIndexes(tags.length, tagViews.size());
            if (index != null) {
                for (int i = 0; i < index.length; i++) {
                    tagViews.get(index[i]).setVisibility(View.VISIBLE);
                    tagViews.get(index[i]).setText(tags[i]);
                }
            }
        }
    }
}
