/*
 * Draws the image through a circular clip centred in the view, then draws an optional stroke
 * border and badge on top, outside the clip. The colour, width and badge setters only store values
 * and invalidate; the geometry is worked out from the current size on every onDraw.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle, with an optional border and a small badge (e.g. the sex icon) at the
 * bottom right.
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private Drawable badge;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is white by default but stays hidden until setBorderWidth gives it a positive
        // width.
        borderPaint.setColor(0xFFFFFFFF);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Border width in pixels. */
    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * The badge drawn at the bottom right, a quarter of the view's size; 0 removes it.
     */
    public void setDrawableRightBottomResource(int resId) {
        badge = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking the smaller half-side keeps the circle inside a non-square view.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring before the border and badge keeps them out of the clip, so the badge can reach
        // the square corner.
        canvas.restore();
        if (borderWidth > 0) {
            // The stroke is centred on the path, so shrinking the radius by half the width keeps
            // it inside: radius 50 with width 4 draws at 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
        if (badge != null) {
            // Half the radius is a quarter of the smaller side: a 100x100 view gets a 25-pixel
            // badge at (75,75)-(100,100).
            int size = (int) (radius / 2);
            int right = getWidth();
            int bottom = getHeight();
            badge.setBounds(right - size, bottom - size, right, bottom);
            badge.draw(canvas);
        }
    }
}
