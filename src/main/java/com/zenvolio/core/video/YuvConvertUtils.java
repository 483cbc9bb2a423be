/*
 * Reworks raw YUV frames held in byte arrays: convertToI420 crops and rotates a camera NV21 frame
 * into I420, and the i420 methods scale, mirror or rotate an I420 frame plane by plane. Each
 * public method checks its sizes, then runs a private per-plane helper over the Y, U and V planes
 * in turn, offsetting into the same arrays. rotatedIndex is shared by the NV21 conversion and by
 * rotatePlane, so both place pixels the same way. No state is kept between calls.
 */
package com.zenvolio.core.video;

/**
 * YUV 帧处理：相机 NV21 帧裁剪、旋转成 I420，以及 I420 的缩放、镜像、旋转。
 * I420 布局：Y 平面 w*h，之后 U、V 平面各 (w/2)*(h/2)。每个方法成功时返回 0，参数不合法时返回 -1。
 */
public class YuvConvertUtils {

    /** Source format of convertToI420: the camera's NV21 (Y plane, then interleaved V/U). */
    public static final int FORMAT_NV21 = 1;

    /**
     * Crops cropWidth x cropHeight at (cropX, cropY) out of a srcWidth x srcHeight frame and
     * rotates it clockwise by rotation (0, 90, 180 or 270) into dst as I420. With 90 or 270 the
     * output is cropHeight wide and cropWidth high.
     */
    public static int convertToI420(byte[] src, int srcWidth, int srcHeight, int cropX, int cropY,
                                    int cropWidth, int cropHeight, int rotation, byte[] dst, int format) {
        if (format != FORMAT_NV21 || src == null || dst == null) {
            return -1;
        }
        // chroma planes are sampled at even positions
        cropX &= ~1;
        cropY &= ~1;
        cropWidth &= ~1;
        cropHeight &= ~1;
        // The values were rounded down to even just above, so cropX 5 became 4 and cropWidth 7
        // became 6, while -3 became -4 and still fails here; a crop rounded down to 0 is refused
        // too. src must hold a full srcWidth x srcHeight NV21 frame, and dst a full crop-sized
        // I420 frame, which is the same size whatever the rotation.
        if (cropX < 0 || cropY < 0 || cropWidth <= 0 || cropHeight <= 0
                || cropX + cropWidth > srcWidth || cropY + cropHeight > srcHeight
                || src.length < srcWidth * srcHeight * 3 / 2
                || dst.length < cropWidth * cropHeight * 3 / 2
                || (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270)) {
            return -1;
        }
        // Quarter turns swap the sides: a 640x480 crop rotated by 90 gives an output 480 wide and
        // 640 high.
        int outWidth = (rotation == 90 || rotation == 270) ? cropHeight : cropWidth;
        int outHeight = (rotation == 90 || rotation == 270) ? cropWidth : cropHeight;
        int ySize = outWidth * outHeight;
        int uOffset = ySize;
        // U follows Y directly, and V follows U after a quarter of ySize, giving the I420 order Y,
        // U, V.
        int vOffset = ySize + ySize / 4;
        int halfOutWidth = outWidth / 2;
        // NV21's interleaved V/U rows start right after the full source Y plane; each row is
        // srcWidth bytes long and covers two luma rows.
        int uvBase = srcWidth * srcHeight;

        // Luma pass: every cropped pixel is written once, to its rotated place in rows of
        // outWidth.
        for (int y = 0; y < cropHeight; y++) {
            int row = (cropY + y) * srcWidth + cropX;
            for (int x = 0; x < cropWidth; x++) {
                dst[rotatedIndex(x, y, cropWidth, cropHeight, rotation, outWidth)] = src[row + x];
            }
        }
        int chromaWidth = cropWidth / 2;
        int chromaHeight = cropHeight / 2;
        for (int y = 0; y < chromaHeight; y++) {
            // Each chroma row holds V/U pairs, so byte column cropX (which is even) starts the
            // pair for luma column cropX, and pair x sits at 2*x from there.
            int row = uvBase + (cropY / 2 + y) * srcWidth + cropX;
            for (int x = 0; x < chromaWidth; x++) {
                // Chroma is rotated like a half-size image, laid out in rows of half the output
                // width.
                int index = rotatedIndex(x, y, chromaWidth, chromaHeight, rotation, halfOutWidth);
                // NV21 stores V before U in each pair, so the first byte goes to the V plane and
                // the second to the U plane.
                dst[vOffset + index] = src[row + 2 * x];
                dst[uOffset + index] = src[row + 2 * x + 1];
            }
        }
        return 0;
    }

    /**
     * Scales an I420 frame (nearest neighbour).
     */
    public static int i420Scale(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                byte[] dst, int filterMode) {
        if (src == null || dst == null || srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0
                || src.length < srcWidth * srcHeight * 3 / 2 || dst.length < dstWidth * dstHeight * 3 / 2) {
            return -1;
        }
        scalePlane(src, 0, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight);
        int srcY = srcWidth * srcHeight;
        int dstY = dstWidth * dstHeight;
        // Chroma planes are half size each way, so in both buffers U starts right after Y and V
        // starts after Y plus one chroma plane.
        int srcC = (srcWidth / 2) * (srcHeight / 2);
        int dstC = (dstWidth / 2) * (dstHeight / 2);
        scalePlane(src, srcY, srcWidth / 2, srcHeight / 2, dst, dstY, dstWidth / 2, dstHeight / 2);
        scalePlane(src, srcY + srcC, srcWidth / 2, srcHeight / 2, dst, dstY + dstC, dstWidth / 2, dstHeight / 2);
        return 0;
    }

    /**
     * Mirrors an I420 frame left-right (horizontal) or top-bottom.
     */
    public static int i420Mirror(byte[] src, int width, int height, byte[] dst, boolean horizontal) {
        if (src == null || dst == null || width <= 0 || height <= 0
                || src.length < width * height * 3 / 2 || dst.length < width * height * 3 / 2) {
            return -1;
        }
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        mirrorPlane(src, 0, width, height, dst, horizontal);
        mirrorPlane(src, ySize, width / 2, height / 2, dst, horizontal);
        mirrorPlane(src, ySize + cSize, width / 2, height / 2, dst, horizontal);
        return 0;
    }

    /**
     * Rotates an I420 frame clockwise by degree (0, 90, 180 or 270).
     */
    public static int i420Rotate(byte[] src, int width, int height, byte[] dst, int degree) {
        if (src == null || dst == null || width <= 0 || height <= 0
                || src.length < width * height * 3 / 2 || dst.length < width * height * 3 / 2
                || (degree != 0 && degree != 90 && degree != 180 && degree != 270)) {
            return -1;
        }
        // Only the width is needed, because rotatePlane lays out rows of outWidth. The plane sizes
        // and offsets do not change with a quarter turn, since width*height is the same either
        // way.
        int outWidth = (degree == 90 || degree == 270) ? height : width;
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        rotatePlane(src, 0, width, height, dst, 0, outWidth, degree);
        rotatePlane(src, ySize, width / 2, height / 2, dst, ySize, outWidth / 2, degree);
        rotatePlane(src, ySize + cSize, width / 2, height / 2, dst, ySize + cSize, outWidth / 2, degree);
        return 0;
    }

    // index of (x, y) of a w x h image after a clockwise rotation, in rows of outWidth
    private static int rotatedIndex(int x, int y, int w, int h, int rotation, int outWidth) {
        // Example: a 4x2 image rotated by 90 with outWidth 2 maps (0,0) to 0*2+(2-1-0) = 1, so the
        // top-left pixel becomes the top-right one. Any value other than 90, 180 or 270 is treated
        // as no rotation.
        switch (rotation) {
            case 90:
                return x * outWidth + (h - 1 - y);
            case 180:
                return (h - 1 - y) * outWidth + (w - 1 - x);
            case 270:
                return (w - 1 - x) * outWidth + y;
            default:
                return y * outWidth + x;
        }
    }

    private static void scalePlane(byte[] src, int srcOffset, int srcWidth, int srcHeight,
                                   byte[] dst, int dstOffset, int dstWidth, int dstHeight) {
        for (int y = 0; y < dstHeight; y++) {
            // Nearest neighbour by integer division: halving 640 to 320 maps output column 1 to
            // source column 1*640/320 = 2. Multiplying before dividing keeps the ratio from
            // truncating to zero.
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                int sx = x * srcWidth / dstWidth;
                dst[dstOffset + y * dstWidth + x] = src[srcOffset + sy * srcWidth + sx];
            }
        }
    }

    private static void mirrorPlane(byte[] src, int offset, int w, int h, byte[] dst, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Horizontal reads the same row from its far end; otherwise it reads the same
                // column from the mirrored row.
                int from = horizontal ? y * w + (w - 1 - x) : (h - 1 - y) * w + x;
                dst[offset + y * w + x] = src[offset + from];
            }
        }
    }

    private static void rotatePlane(byte[] src, int srcOffset, int w, int h, byte[] dst, int dstOffset,
                                    int outWidth, int degree) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Walks the source in row order and scatters each pixel to its rotated place, so
                // each destination byte of the plane is written once.
                dst[dstOffset + rotatedIndex(x, y, w, h, degree, outWidth)] = src[srcOffset + y * w + x];
            }
        }
    }
}
