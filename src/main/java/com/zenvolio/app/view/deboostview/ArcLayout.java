/*
 * Draws a white half-disc after this LinearLayout's children, centered on the top edge at
 * mid-width, and merges it with them by XOR, so where it overlaps drawn children the result is
 * cleared. An owner sizes it through setRadius, and a size of zero hides it.
 */
package com.zenvolio.app.view.deboostview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.core.util.ScreenUtils;

public class ArcLayout extends LinearLayout {

    private int radiusStep;
    private RectF arcBounds;

    private Paint arcPaint;
    private float baseRadius;

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ArcLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ArcLayout(Context context) {
        super(context);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        setDrawingCacheEnabled(true);
        // A software layer gives the XOR drawing in dispatchDraw an offscreen buffer that already
        // holds the children to combine with.
        if(Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        baseRadius = ScreenUtils.dp2px(60.0F);
        radiusStep = ScreenUtils.dp2px(10.0F);

        arcBounds = new RectF();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A zero height means setRadius collapsed the arc or was never called, so nothing is
        // drawn.
        if (arcBounds.height() != 0) {
            arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            // Angles 0 to 180 sweep clockwise from the right, so only the lower half of the oval
            // is drawn; the mode is cleared afterwards so the shared paint starts plain next time.
            canvas.drawArc(arcBounds, 0, 180, true, arcPaint);
            arcPaint.setXfermode(null);
        }
    }

    public void setRadius(float f) {
        // Example with f = 1: 60dp + 10dp = 70dp, used as the oval's full width and height; any f
        // under 0.02 collapses it to 0 so the arc disappears.
        int radius = (int) (baseRadius + radiusStep * f);
        if (f < 0.02) {
            radius = 0;
        }
        // Integer halves, so an odd size such as 71 gives a 70-pixel oval.
        arcBounds.set(-radius / 2 + getWidth() / 2, -radius / 2, radius / 2 + getWidth() / 2,
                radius / 2);
        invalidate();
    }

}
