/*
 * Compresses image files into JPEG copies in a temp directory, off the main thread. compressAsync
 * runs compressFile on each path in turn on a one-thread executor and hands the results plus the
 * original paths to the callback. compressFile reads the image bounds and picks a sample size and
 * JPEG quality, both of which depend on isLongImage. It then decodes, writes, and copies the
 * rotation into EXIF, doubling the sample size and retrying after an OutOfMemoryError. When
 * decoding fails, the original path is returned at the same index.
 */
package com.zenvolio.core.image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ExifUtils;
import com.zenvolio.core.config.FileSaveDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCompressUtils {

    /**
     * Worked example for a 4000x3000 source at degree 0 against 1080x1920: it is not long, and
     * 4000 > 1080. The sizes are halved to 2000x1500, and the loop doubles once because 2000 >
     * 1080. At 2, 1000 and 750 both fit, so the result is 2.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight,
                                           int dstWidth, int dstHeight, int degree) {
        int inSampleSize = 1;
        if (isLongImage(srcWidth, srcHeight, dstHeight, degree)) {
            return inSampleSize;
        }

        // Swaps for 90 and 270 so the limits are compared against the image as displayed.
        if (degree == 90 || degree == 270) {
            int tmp = srcWidth;
            srcWidth = srcHeight;
            srcHeight = tmp;
        }
        if (srcHeight > dstHeight || srcWidth > dstWidth) {
            srcHeight /= 2;
            srcWidth /= 2;
            while ((srcHeight / inSampleSize) > dstHeight
                    || (srcWidth / inSampleSize) > dstWidth)
                inSampleSize *= 2;
            return inSampleSize;
        } else {
            return inSampleSize;
        }
    }

    /**
     * Each call creates its own single-thread executor. Calling shutdown right after submitting
     * lets the queued task finish and then ends the thread. A null callback is allowed, and the
     * results are simply dropped.
     */
    public static AsyncTask compressAsync(final String[] paths, final CompressCallback callback) {
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        AsyncTask task = new AsyncTask<Object, Object, String[]>() {
            @Override
            protected String[] doInBackground(Object... params) {
                // The output has the same order and length as paths. Each entry is either a temp
                // file path or the unchanged input path.
                String[] pathArray = new String[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    pathArray[i] = compressFile(paths[i]);
                }
                return pathArray;
            }

            @Override
            protected void onPostExecute(String[] strings) {
                if (callback != null) {
                    callback.onCompressed(strings, paths);
                }
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
        return task;
    }

    /**
     * Worked example: 1080x6000 with dstHeight 1920 is long, since width ≥ 400, 6000 ≥ 3840 and
     * 6000/1080 = 5 ≥ 3. The ratio uses integer division, so 1000x2999 gives 2 and is not long.
     */
    private static boolean isLongImage(int srcWidth, int srcHeight, int dstHeight, int degree) {
        if (degree == 90 || degree == 270) {
            int tmp = srcWidth;
            srcWidth = srcHeight;
            srcHeight = tmp;
        }
        return srcWidth >= 400 && srcHeight >= 2 * dstHeight && (srcHeight / srcWidth) >= 3;
    }

    private static int getJpegQuality(int srcWidth, int srcHeight, int dstHeight, int degree) {
        // Long images are written at quality 20 and all others at 40. Long images also keep sample
        // size 1.
        return isLongImage(srcWidth, srcHeight, dstHeight, degree) ? 20 : 40;
    }

    private static String compressFile(String path) {
        long startTime = System.currentTimeMillis();
        File file = new File(path);
        int orientation;
        int dstWidth = 1080;
        int dstHeight = 1920;

        long fileSize = file.length();
        String filePath = file.getPath();
        // The temp name is the source path with every slash removed plus "_temp", so the same
        // source always maps to, and overwrites, the same temp file.
        filePath = filePath.replaceAll("/", "");
        filePath = filePath + "_temp";
        File tempDirectory = new File(FileSaveDir.IMAGE_TEMP);
        if (!tempDirectory.exists() || !tempDirectory.isDirectory()) {
            tempDirectory.mkdirs();
        }

        Bitmap bm = null;
        FileOutputStream out = null;
        String compressedPath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // Treated as degrees below: it is passed as degree and switched on 90, 180 and 270.
        orientation = ExifUtils.getExifOrientation(Uri.fromFile(file));
        int jpegQuality = getJpegQuality(srcWidth, srcHeight, dstHeight, orientation);
        boolean ok = false;
        options.inSampleSize = calculateSampleSize(srcWidth, srcHeight, dstWidth, dstHeight, orientation);
        while (!ok) {
            try {
                LogUtil2.logError("BitmapCompressUtils", "compress path=" + path);

                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(path, options);
                // An undecodable file leaves compressedPath as the input path.
                if (bm == null) {
                    break;
                }
                File tempFile = new File(tempDirectory, filePath);
                if (tempFile.exists() && !tempFile.isDirectory()) {
                    tempFile.delete();
                }
                out = new FileOutputStream(tempFile);
                bm.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);

                compressedPath = tempFile.getAbsolutePath();
                // Carry the source rotation over to the compressed file
                if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                    int exifOrientation;
                    switch (orientation) {
                        case 270:
                            exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                            break;
                        case 180:
                            exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                            break;
                        case 90:
                            exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                            break;
                        default:
                            exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                            break;
                    }
                    try {
                        ExifInterface exif = new ExifInterface(compressedPath);
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
                        exif.saveAttributes();
                    } catch (Exception e) {
                        LogUtil2.logError("BitmapCompressUtils", "compress saveAttributes exception=" + e.getMessage());
                    }
                }
                bm.recycle();
                // Setting ok ends the retry loop; it is set only after a full write or an
                // IOException.
                ok = true;
            } catch (OutOfMemoryError e) {
                // Retry with a larger sample size
                options.inSampleSize = options.inSampleSize * 2;
                LogUtil2.logError("BitmapCompressUtils", "compress OutOfMemoryError time=" + (System.currentTimeMillis() - startTime) + " path=" + path);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                ok = true;
            } finally {
                // Runs on every attempt, including retries after OutOfMemoryError, so each opened
                // stream is flushed and closed.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return compressedPath;
    }

    public interface CompressCallback {
        public void onCompressed(String[] cPaths, String[] paths);
    }
}
