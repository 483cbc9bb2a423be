/*
 * Reads the EXIF orientation tag of an image file given as a uri and turns it into a clockwise
 * rotation in degrees.
 */
package com.zenvolio.core.util;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

public class ExifUtils {

    /**
     * Rotation in degrees (0, 90, 180, 270) stored in the EXIF data of a file uri, 0 if none.
     */
    public static int getExifOrientation(Uri uri) {
        try {
            // Only the uri's path is used, so this suits file uris; a missing path or an
            // unreadable file ends in the catch and gives 0.
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations, and a missing tag (read as
                // ORIENTATION_NORMAL), all give 0.
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
