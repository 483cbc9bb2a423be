/*
 * Reports free bytes on external storage and whether it is mounted.
 */
package com.zenvolio.core.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    public static long getAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Blocks times block size, for example 4096 bytes times 1,000,000 blocks is 4,096,000,000
        // bytes. This only fits because both values are long.
        return blockSize * availableBlocks;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only full mounting counts, so read-only media returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
