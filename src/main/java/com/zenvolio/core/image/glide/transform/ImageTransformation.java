/*
 * Glide bitmap transformation that redraws the source at its own size through a rounded rectangle,
 * so the image outside the corner arcs becomes transparent. The corner type chooses whether all
 * four corners stay rounded or only the top two. The radius and corner type also form the cache
 * id.
 */
package com.zenvolio.core.image.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of the image with the given radius in pixels: all four corners, or only the
 * top two (CornerType.TOP).
 */
public class ImageTransformation extends BitmapTransformation {

    private final int radius;
    private final CornerTransformation.CornerType cornerType;

    public ImageTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
        // The Context constructor always rounds all four corners.
        this.cornerType = CornerTransformation.CornerType.ALL;
    }

    public ImageTransformation(BitmapPool pool, int radius) {
        this(pool, radius, CornerTransformation.CornerType.ALL);
    }

    public ImageTransformation(BitmapPool pool, int radius, CornerTransformation.CornerType cornerType) {
        super(pool);
        this.radius = radius;
        this.cornerType = cornerType;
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
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The shader paints the source pixels inside the shape, so filling the full-size rounded
        // rectangle copies the image with curved corners.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Example: for a 100x80 image with TOP, the rectangle from y 40 to 80 repaints the bottom
        // half with the same shader and covers the bottom arcs, as long as the radius is at most
        // half the height.
        if (cornerType == CornerTransformation.CornerType.TOP) {
            // square off the bottom corners again
            canvas.drawRect(new RectF(0, height / 2f, width, height), paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // Example id: the class name followed by .12.TOP, so different radii or corner types get
        // separate cache entries.
        return getClass().getName() + "." + radius + "." + cornerType;
    }
}
