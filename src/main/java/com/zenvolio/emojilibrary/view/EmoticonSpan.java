/*
 * Draws an image resource as an inline span, sized to a given height with its width from the
 * image's aspect ratio. The drawable is loaded once, then its bounds are set inside a box of
 * maxSize. draw centres that box vertically on the line.
 */
package com.zenvolio.emojilibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmoticonSpan extends DynamicDrawableSpan {

	private final Context context;
    private final int resId;
    private final int emojiSize;
    /**
     * Height of the area the emoji is centred in; it sets verticalOffset.
     */
    private final int maxSize;
    private int scaledWidth;
    private int scaledHeight;
    private WeakReference<Drawable> drawableRef;
    private int verticalOffset;
    private Drawable drawable;

    public EmoticonSpan(Context context, int resourceId, int size, int below) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        this.context=context;
        resId = resourceId;

        scaledHeight = size;
        scaledWidth = scaledHeight;

        emojiSize = size;
        maxSize=below;
    }

    private Drawable getCachedDrawable() {
        if (drawableRef == null || drawableRef.get() == null)
            drawableRef = new WeakReference<>(getDrawable());
        return drawableRef.get();
    }

    @Override
    public Drawable getDrawable() {

        if(drawable==null){
            try {
                drawable = context.getResources().getDrawable(resId);
                scaledHeight = emojiSize;
                // Keeps the aspect ratio, e.g. size 48 with a 64x32 image gives width 96.
                scaledWidth = scaledHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                verticalOffset=(maxSize-scaledHeight)/2;
                // Bounds are shifted 5 px right and down; with maxSize 60 and height 48 the offset
                // is 6, giving (5, 11, 101, 59).
                drawable.setBounds(5, verticalOffset+5, scaledWidth+5, verticalOffset+scaledHeight+5);



            }catch (Exception e){

            }
        }

                return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();
        int transY = bottom - drawable.getBounds().bottom;
        // Spans are always built with ALIGN_BASELINE, so this centres the image on the line, e.g.
        // top 0, bottom 60, height 48, offset 6 gives 30 - 24 - 6 - 3 = -3.
        transY=mVerticalAlignment==ALIGN_BASELINE?(top)+(bottom-top)/2-(drawable.getBounds().bottom-drawable.getBounds().top)/2-verticalOffset-3:transY;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
	
}
