/*
 * Image helpers that mask a bitmap into a rounded shape, decode a bitmap from a local path or an
 * http(s) URL, and write a bitmap to disk as a JPEG. decodeBitmap and saveImage report failure by
 * returning null rather than throwing, so callers check the result.
 */
package com.zenvolio.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zenvolio.core.config.FileSaveDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    private static final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private static final Paint paint = new Paint();

    static {
        paint.setXfermode(xfermode);
    }

    /**
     * Draws an opaque rounded rectangle, with a corner radius of half the width, onto a
     * transparent canvas. It then draws the source with SRC_IN, so only pixels inside that shape
     * survive. A 100x100 input gives a circle of radius 50; a 100x200 input gives a pill with 50px
     * rounded ends.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = bitmap.getWidth() / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the destination is opaque, so the fill color above
        // matters only for its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns null on any failure, including a null path, because the startsWith call throws
     * inside the try. Paths starting with "http" (https included) are rewritten through
     * CommonUtils.getResizedImageUrl to a 50dp square and fetched on the calling thread; anything
     * else is read as a local file.
     */
    public static Bitmap decodeBitmap(String imgPath) {
        Bitmap bitmap = null;
        try {
            if (imgPath.startsWith("http")) {
                imgPath = CommonUtils.getResizedImageUrl(imgPath, ScreenUtils.dpToPx(50.0f), ScreenUtils.dpToPx(50.0f));
                URL url = new URL(imgPath);
                InputStream is = url.openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(imgPath);
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    public static String saveImage(String fileName, Bitmap bitmap) {
        return saveImage(FileSaveDir.IMAGE, fileName, bitmap);
    }

    /**
     * path and fileName are joined by plain concatenation, so path needs a trailing separator:
     * "/img/" + "a.jpg" gives "/img/a.jpg", but "/img" gives "/imga.jpg". Returns null when bitmap
     * is null, the file cannot be opened, or flush/close fails.
     */
    public static String saveImage(String path, String fileName, Bitmap bitmap) {
        String imgPath = null;
        FileOutputStream fos;
        if (bitmap != null) {
            File file = new File(path);
            file.mkdirs();// 创建文件夹
            imgPath = path + fileName;
            file = new File(imgPath);

            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                fos = new FileOutputStream(imgPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    imgPath = null;
                }
            }
        }
        return imgPath;
    }
}
