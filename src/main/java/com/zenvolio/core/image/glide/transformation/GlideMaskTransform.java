/*
 * Glide bitmap transformation that draws a mask drawable, stretched to the source's size, onto a
 * transparent bitmap. It then draws the source over it with SRC_IN, so image pixels stay only
 * where the mask is drawn. The mask is looked up by resource id on every call, and that id is part
 * of the cache id.
 */
package com.zenvolio.core.image.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Cuts the image to the shape of a mask drawable (e.g. a chat bubble): the mask is stretched to
 * the image size and only the image pixels under the mask's opaque parts stay.
 */
public class GlideMaskTransform extends BitmapTransformation {

    private final Context context;
    private final int maskId;

    public GlideMaskTransform(Context context, int maskId) {
        super(context);
        // Keeps the application context when there is one, so the transformation does not hold a
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.maskId = maskId;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Drawable mask = ContextCompat.getDrawable(context, maskId);
        // If no drawable is found, nothing is drawn, and SRC_IN over a fully transparent bitmap
        // leaves the result empty.
        if (mask != null) {
            mask.setBounds(0, 0, width, height);
            mask.draw(canvas);
        }
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel scaled by the mask's alpha at that point: where the mask
        // is opaque the image shows, and where it is transparent the image is hidden.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + "." + maskId;
    }
}
