/*
 * Blurs a bitmap with stack blur, an approximation of a Gaussian blur. A horizontal pass over each
 * row writes per-channel results into the r, g and b arrays. A vertical pass over each column then
 * reads those arrays and writes back into the pixel array, keeping each pixel's original alpha.
 * Each pass slides a window of 2*radius+1 pixels with triangular weights and updates running sums
 * at constant cost per pixel. Pixels past an edge repeat the border pixel.
 */
package com.zenvolio.app.util;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * When canReuseInBitmap is true, the original is blurred in place and must be mutable for
     * setPixels. When false, a mutable copy is blurred instead.
     */
    public static Bitmap stackBlur(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = original;
        } else {
            bitmap = original.copy(original.getConfig(), true);
        }
        // A radius below 1 returns null even after a copy has been made.
        if (radius < 1) {
            return (null);
        }

        // Get the image's width and height
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Get the pixels
        int[] currentPixels = new int[w * h];
        bitmap.getPixels(currentPixels, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // Window size; for example, radius 2 gives 5.
        int div = radius + radius + 1;

        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;

        // Vertical storage
        int vmin[] = new int[Math.max(w, h)];
        // divsum equals radius+1, and the triangular weights sum to divsum squared. Example: for
        // radius 2, the weights 1,2,3,2,1 sum to 9, and dv[i] = i/9 over 256*9 entries covers the
        // largest sum of 255*9.
        int r1 = div + 1;
        int divsum = r1 >> 1;
        int dv[] = new int[256 * divsum * divsum];
        for (i = 0; i < 256 * divsum * divsum; i++) {
            dv[i] = (i / (divsum * divsum));
        }

        // Ring buffer holding the RGB values currently in the window, indexed through
        // stackpointer.
        int[][] stack = new int[div][3];

        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r2 = radius + 1;
        int rout_sum;
        int gout_sum;
        int bout_sum;
        // The in sums cover pixels ahead of the centre, whose weights rise on the next step. The
        // out sums cover the centre and the pixels behind it, whose weights fall.
        int rin_sum;
        int gin_sum;
        int bin_sum;

        yw = yi = 0;

        for (y = 0; y < h; y++) {
            rout_sum = gout_sum = bout_sum = rsum = gsum = bsum = 0;
            rin_sum = gin_sum = bin_sum = 0;

            for (i = -radius; i <= radius; i++) {
                // The index is clamped to 0..wm, so the left side of the first window repeats the
                // first pixel of the row.
                p = currentPixels[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r2 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rin_sum += sir[0];
                    gin_sum += sir[1];
                    bin_sum += sir[2];
                } else {
                    rout_sum += sir[0];
                    gout_sum += sir[1];
                    bout_sum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                rsum -= rout_sum;
                gsum -= gout_sum;
                bsum -= bout_sum;

                // Slot of the oldest pixel, which leaves the window and is overwritten by the
                // pixel entering at x+radius+1.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout_sum -= sir[0];
                gout_sum -= sir[1];
                bout_sum -= sir[2];

                if (y == 0) {
                    // Filled only on the first row, because the entering column is the same for
                    // every row.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = currentPixels[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rin_sum += sir[0];
                gin_sum += sir[1];
                bin_sum += sir[2];

                rsum += rin_sum;
                gsum += gin_sum;
                bsum += bin_sum;

                // The pixel now at the centre moves from the in sums to the out sums.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                rout_sum += sir[0];
                gout_sum += sir[1];
                bout_sum += sir[2];

                rin_sum -= sir[0];
                gin_sum -= sir[1];
                bin_sum -= sir[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rout_sum = gout_sum = bout_sum = rsum = gsum = bsum = 0;
            rin_sum = gin_sum = bin_sum = 0;
            // Starting at -radius*w, Math.max(0, yp) repeats the top row for rows above the image.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r2 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rin_sum += sir[0];
                    gin_sum += sir[1];
                    bin_sum += sir[2];
                } else {
                    rout_sum += sir[0];
                    gout_sum += sir[1];
                    bout_sum += sir[2];
                }

                // Stops advancing at the last row, so short images repeat their bottom row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // Keeps the original alpha and replaces only the RGB channels.
                currentPixels[yi] = (0xff000000 & currentPixels[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= rout_sum;
                gsum -= gout_sum;
                bsum -= bout_sum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout_sum -= sir[0];
                gout_sum -= sir[1];
                bout_sum -= sir[2];

                if (x == 0) {
                    // Stores the row offset of the entering pixel, clamped to the last row, and is
                    // computed only in the first column.
                    vmin[y] = Math.min(y + r2, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rin_sum += sir[0];
                gin_sum += sir[1];
                bin_sum += sir[2];

                rsum += rin_sum;
                gsum += gin_sum;
                bsum += bin_sum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                rout_sum += sir[0];
                gout_sum += sir[1];
                bout_sum += sir[2];

                rin_sum -= sir[0];
                gin_sum -= sir[1];
                bin_sum -= sir[2];

                yi += w;
            }
        }

        bitmap.setPixels(currentPixels, 0, w, 0, 0, w, h);

        return (bitmap);
    }

}
