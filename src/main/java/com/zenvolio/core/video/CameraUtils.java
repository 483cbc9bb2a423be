package com.zenvolio.core.video;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数的选择与闪光灯开关
 */
public class CameraUtils {

    /**
     * The smallest supported preview size that is at least targetWidth x targetHeight; when none
     * is that large, the largest supported size.
     */
    public static Camera.Size getBestPreviewSize(int targetWidth, int targetHeight, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (size.width >= targetWidth && size.height >= targetHeight) {
                if (best == null || size.width * size.height < best.width * best.height) {
                    best = size;
                }
            }
        }
        return best != null ? best : largest;
    }

    /**
     * The supported preview fps range (in fps x 1000, as the camera gives them) whose upper end is
     * closest to targetFps; among equal ones the widest.
     */
    public static int[] getFpsRange(int targetFps, Camera.Parameters parameters) {
        int target = targetFps * 1000;
        int[] best = null;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            if (best == null) {
                best = range;
                continue;
            }
            int diff = Math.abs(range[1] - target);
            int bestDiff = Math.abs(best[1] - target);
            if (diff < bestDiff || (diff == bestDiff && range[0] < best[0])) {
                best = range;
            }
        }
        return best;
    }

    /**
     * @return whether the camera has a torch and it was switched on
     */
    public static boolean turnOnFlash(Camera camera) {
        return setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * @return whether the camera has a flash and it was switched off
     */
    public static boolean turnOffFlash(Camera camera) {
        return setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static boolean setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
