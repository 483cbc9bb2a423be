/*
 * A RelativeLayout that floats short-lived child views from its bottom centre to a random point on
 * its top edge. addHeart adds an image picked at random from four heart drawables. addGift adds a
 * text label with a count and, for six specific counts, an extra caption. For each child an
 * animator scales and fades it in over 300 ms, moves it along a cubic Bezier path over 3000 ms
 * while fading it out, and removes it when the animation ends. The path uses mWidth and mHeight
 * from onMeasure, so these calls belong after the layout has been measured.
 */
package com.zenvolio.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;

import java.util.Random;

public class HeartFlyView extends RelativeLayout {
    //随机小爱心图片
    public static final int[] DRAWABLE_IDS = new int[]{ResourceIds.DrawableRes2.heart_1, ResourceIds.DrawableRes2.heart_2, ResourceIds.DrawableRes2.heart_3, ResourceIds.DrawableRes2.heart_4};
    //插补器 四选一
    private static final Interpolator[] interpolators = new Interpolator[]{
            new LinearInterpolator(), new AccelerateInterpolator(),
            new DecelerateInterpolator(), new AccelerateDecelerateInterpolator()};
    //父布局高宽
    private int mHeight;
    /**
     * mWidth and mHeight are refreshed on every measure pass and stay 0 before the first one.
     */
    private int mWidth;
    //单个爱心图片的高宽
    private int mHeartHeight;
    /**
     * The size of the most recently added child, shared across calls; each add overwrites it just
     * before its own animator reads it for the starting point.
     */
    private int mHeartWidth;
    private Random random = new Random();

    public HeartFlyView(Context context) {
        super(context);
        init();
    }

    public HeartFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartFlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public HeartFlyView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    /**
     * The label's size is unknown until it is measured, so it is measured without constraints
     * right after being added; that width and height centre the start of its path.
     */
    public void addGift(int num) {
        TextView heartView = new TextView(getContext());
        heartView.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableRes2.live_img_lotos_big, 0, 0, 0);
        StringBuilder builder = new StringBuilder();
        builder.append("+ ");
        builder.append(num);
        // Counts other than 1, 7, 77, 777, 7777 and 77777 get only the "+ n" prefix, e.g. 5 shows
        // "+ 5".
        if (num == 1) {
            builder.append("  \u968f\u559c\u8d5e\u53f9");
        } else if (num == 7) {
            builder.append("  \u5fc3\u60f3\u4e8b\u6210");
        } else if (num == 77) {
            builder.append("  \u798f\u81ea\u5584\u5904\u79ef\uff0c\u8d22\u4ece\u820d\u4e2d\u6765");
        } else if (num == 777) {
            builder.append("  \u8bf8\u4f9b\u517b\u4e2d\u6cd5\u4f9b\u517b\u6700");
        } else if (num == 7777) {
            builder.append("  \u8d22\u6cd5\u4e8c\u65bd\u7b49\u65e0\u5dee\u522b");
        } else if (num == 77777) {
            builder.append("  \u6a80\u6ce2\u7f57\u871c\u5177\u8db3\u5706\u6ee1");
        }
        heartView.setText(builder.toString());
        heartView.setTextColor(Color.WHITE);
        heartView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_micro_plus));
        heartView.getPaint().setFakeBoldText(true);

        heartView.setLayoutParams(createLayoutParams());
        addView(heartView);
        heartView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeartHeight = heartView.getMeasuredHeight();
        mHeartWidth = heartView.getMeasuredWidth();
        heartView.setVisibility(GONE);
        Animator animator = getAnimator(heartView);
        animator.addListener(new AnimEndListener(heartView));
        animator.start();
        heartView.setVisibility(VISIBLE);
    }

    public void addHeart() {
        //初始化随机子view
        ImageView heartView = new ImageView(getContext());
        Drawable drawable = null;
        // Picks one of the four heart drawables with equal odds; its intrinsic size becomes the
        // heart size used to place this path's start.
        drawable = getResources().getDrawable(DRAWABLE_IDS[random.nextInt(DRAWABLE_IDS.length)]);
        //获取爱心图片的宽高
        mHeartHeight = drawable.getIntrinsicHeight();
        mHeartWidth = drawable.getIntrinsicWidth();
        heartView.setImageDrawable(drawable);
        //设置params
        LayoutParams params = createLayoutParams();
        heartView.setLayoutParams(params);
        //添加子view
        addView(heartView);
        //执行动画
        Animator animator = getAnimator(heartView);
        animator.addListener(new AnimEndListener(heartView));
        animator.start();
    }

    /**
     * 获取一个Param设置底部居中
     */
    private LayoutParams createLayoutParams() {
        // -1 is RelativeLayout.TRUE and switches each rule on, so the child sits at the bottom
        // centre until the Bezier listener moves it with setX and setY.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //设置水平居中
        params.addRule(CENTER_HORIZONTAL, -1);
        //设置底部对齐
        params.addRule(ALIGN_PARENT_BOTTOM, -1);
        return params;
    }

    /**
     * 获取属性动画，包括一个属性动画集和贝塞尔曲线动画
     */
    private Animator getAnimator(View target) {
        AnimatorSet enter = getEnterAnimtor(target);
        ValueAnimator bezierAnimtor = getBezierValueAnimator(target);
        AnimatorSet set = new AnimatorSet();
        //组合到一起
        set.playSequentially(enter);
        // Plays the enter set first and the Bezier move after it, about 3300 ms in total.
        set.playSequentially(enter, bezierAnimtor);
        //设置加速器
        set.setInterpolator(interpolators[random.nextInt(4)]);
        set.setTarget(target);
        return set;
    }

    /**
     * 贝塞尔曲线动画
     */
    private ValueAnimator getBezierValueAnimator(View target) {
        //初始化一个贝塞尔计算器- 传入
        ValueAnimator bezierValueAnimator = ValueAnimator.ofObject(new BezierEvaluator(getPointF(2), getPointF(1)), new PointF((mWidth - mHeartWidth) / 2
                , mHeight - mHeartHeight), new PointF(random.nextInt(mWidth), 0));
        //添加监听器
        bezierValueAnimator.addUpdateListener(new BezierListener(target));
        // The path starts at the child's centred bottom position ((mWidth - mHeartWidth) / 2,
        // mHeight - mHeartHeight) and ends at a random x on y = 0; e.g. width 600 and a heart 60
        // wide start at x 270. nextInt needs mWidth above 0.
        bezierValueAnimator.setTarget(target);
        bezierValueAnimator.setDuration(3000);
        return bezierValueAnimator;
    }

    /**
     * 属性动画集
     * 包括：透明度变化动画
     * scaleX，scaleY变化动画
     */
    private AnimatorSet getEnterAnimtor(View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(300);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    /**
     * 获取随机PointF对象，这个Point是贝塞尔曲线的4阶坐标中的点
     */
    private PointF getPointF(int scale) {
        PointF pointF = new PointF();
        // Control points lie in x from 0 to mWidth - 101 and in y from 0 to (mHeight - 101) /
        // scale. Scale 2 keeps the first control point in the upper half, while scale 1 lets the
        // second range over the full height. Both need the view larger than 100 px each way,
        // because nextInt rejects a bound of 0 or less.
        pointF.x = random.nextInt(mWidth - 100);
        pointF.y = random.nextInt((mHeight - 100)) / scale;
        return pointF;
    }

    /**
     * 贝塞尔曲线计算器
     */
    class BezierEvaluator implements TypeEvaluator<PointF> {

        private PointF pointF1;
        private PointF pointF2;

        public BezierEvaluator(PointF pointF1, PointF pointF2) {
            this.pointF1 = pointF1;
            this.pointF2 = pointF2;
        }

        @Override
        public PointF evaluate(float time, PointF startValue,
                               PointF endValue) {
            //利用贝塞尔公式计算
            float timeLeft = 1.0f - time;
            PointF point = new PointF();//结果
            point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                    + 3 * timeLeft * timeLeft * time * (pointF1.x)
                    + 3 * timeLeft * time * time * (pointF2.x)
                    + time * time * time * (endValue.x);

            point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                    + 3 * timeLeft * timeLeft * time * (pointF1.y)
                    + 3 * timeLeft * time * time * (pointF2.y)
                    + time * time * time * (endValue.y);
            return point;

        }
    }

    /**
     * 贝塞尔动画的监听器，主要用来设置View的x和y的变化
     */
    private class BezierListener implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public BezierListener(View target) {

            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            //获取当前点坐标
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            // Alpha falls from 1 to 0 as the animated fraction goes from 0 to 1, so the child
            // becomes fully transparent as it reaches the top edge.
            target.setAlpha(1 - animation.getAnimatedFraction());
        }

    }

    /**
     * 属性动画结束
     * 移除子view
     */
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;

        public AnimEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing the child at the end keeps finished hearts from piling up in the layout.
            removeView(target);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }
}
