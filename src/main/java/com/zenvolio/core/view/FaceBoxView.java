/*
 * A view that draws, in order, a bitmap at its top-left corner, a square outline around a detected
 * face and a countdown overlay. Callers push state through setBitmap, setFace, setWH and
 * setCoutDown; none of these calls invalidate. While coutDown is 3 or more the view shows the
 * number coutDown - 3. Below 3 it shows a centred image with a caption under it, and a negative
 * value draws no overlay.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.LogUtil2;

public class FaceBoxView extends View {

    private android.graphics.Paint mPaint;
    private Paint mCaptionPaint;
    private Bitmap bitmap;
    private FaceDetector.Face face;
    private android.graphics.PointF eyeMidPoint = new PointF();
    private float w, h, eyesDistance = 0;
    public static final String TAG = "FaceBoxView";
    /**
     * Starts at -1, which hides the countdown overlay until a value of 0 or more is set.
     */
    private int coutDown = -1;
    private Drawable mDrawableRightBottom;

    public FaceBoxView(Context context) {
        super(context);
        init();
    }

    public FaceBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set once the drawable bounds are computed, so the centring uses the view size from the first
     * draw that needs it and is not redone if the view later resizes.
     */
    private boolean initDrawable;

    private void configureDrawableBounds() {
        initDrawable = true;
        // halfWidth and halfHeight hold the spare space, and halving it gives the left and top
        // edges; e.g. a view 1080 wide with a 200 px drawable gives left 880 / 2 = 440 and right
        // 440 + 200 = 640.
        int halfWidth = getWidth() - mDrawableRightBottom.getIntrinsicWidth();
        int rightbound = halfWidth / 2 + mDrawableRightBottom.getIntrinsicWidth();
        int halfHeight = getHeight() - mDrawableRightBottom.getIntrinsicHeight();
        int rightheight = halfHeight / 2 + mDrawableRightBottom.getIntrinsicHeight();
        mDrawableRightBottom.setBounds(halfWidth / 2, halfHeight / 2, rightbound, rightheight);
    }

    /**
     * Sums each character's width rounded up to a whole pixel, e.g. widths 10.2 and 7.5 give 11 +
     * 8 = 19; a null or empty string gives 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    private void init() {
        mCaptionPaint = new Paint();
        mCaptionPaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes2.white));
        final float mediumTextSize = (float) getContext().getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_medium);
        final float mediumTextSizeDp = android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_SP,
                mediumTextSize,
                getContext().getResources().getDisplayMetrics());
        mCaptionPaint.setTextSize(mediumTextSize);
        mPaint = new android.graphics.Paint();
        mPaint.setColor(getContext().getResources().getColor(ResourceIds.ColorRes2.blue));
        final float largeTextSize = (float) getContext().getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_large);
        final float largeTextSizeDp = android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_SP,
                largeTextSize,
                getContext().getResources().getDisplayMetrics());
        mPaint.setTextSize(largeTextSize);
        mPaint.setStyle(android.graphics.Paint.Style.STROKE); // 设置非填充
        mPaint.setStrokeWidth(8);
        mDrawableRightBottom = ContextCompat.getDrawable(
                getContext(),
                ResourceIds.DrawableRes2.live_img_monk_big);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        if (face != null) {
            face.getMidPoint(eyeMidPoint);
            eyesDistance = face.eyesDistance();
            LogUtil2.logError(TAG, "x:" + (eyeMidPoint.x - eyesDistance));
            LogUtil2.logError(TAG, "y:" + (eyeMidPoint.y + eyesDistance));
            // The edges are (midX ± eyesDistance) * w and (midY ± eyesDistance) * h; e.g. midpoint
            // (100, 80), distance 30 and w = h = 2 give a rectangle from 140,100 to 260,220.
            canvas.drawRect((int) ((eyeMidPoint.x - eyesDistance) * w),
                    (int) ((eyeMidPoint.y - eyesDistance) * h),
                    (int) ((eyeMidPoint.x + eyesDistance) * w),
                    (int) ((eyeMidPoint.y + eyesDistance) * h), mPaint);
        }
        if (coutDown >= 0) {
            if (coutDown >= 3) {
                // The digits are centred horizontally, with their baseline at half the view
                // height; e.g. coutDown 5 draws "2".
                canvas.drawText(String.valueOf(coutDown - 3), getWidth() / 2 - getTextWidth(mPaint, String.valueOf(coutDown - 3)) / 2, getHeight() / 2, mPaint);
            } else {
                if (!initDrawable) {
                    configureDrawableBounds();
                }
                mDrawableRightBottom.draw(canvas);
                // The caption's baseline sits one line height (descent minus ascent) below the
                // drawable's bottom edge, and the caption is centred horizontally.
                canvas.drawText("\u5f00\u59cb\u7985\u4fee", getWidth() / 2 - getTextWidth(mCaptionPaint, "\u5f00\u59cb\u7985\u4fee") / 2, mDrawableRightBottom.getBounds().bottom + (mCaptionPaint.getFontMetrics().descent - mCaptionPaint.getFontMetrics().ascent), mCaptionPaint);
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCoutDown(int coutDown) {
        this.coutDown = coutDown;
    }

    public void setFace(FaceDetector.Face face) {
        this.face = face;
    }

    public void setWH(float w, float h){
        this.w = w;
        this.h = h;
    }
}
