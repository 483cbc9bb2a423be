package com.zenvolio.core.config;

import android.os.Environment;

/**
 * Directories the app saves files in, all under one folder of the external storage. Each path
 * ends with "/" so a file name can be appended.
 */
public class FileSaveDir {

    /** Folder name under the external storage root. */
    public static final String APP_DIR_NAME = "zenvolio";

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR_NAME;

    /** Apk downloads, relative to the external storage root (DownloadManager public dir). */
    public static final String APK_SAVE_PATH = "/" + APP_DIR_NAME + "/apk/";

    public static final String APK_PATH = ROOT_DIR + "/apk/";

    /** Image cache. */
    public static final String IMAGE = ROOT_DIR + "/image/";

    /** Temporary images (compression, covers). */
    public static final String IMAGE_TEMP = ROOT_DIR + "/image/temp/";

    /** Voice messages. */
    public static final String VOICE = ROOT_DIR + "/voice/";

    /** Video cache. */
    public static final String VIDEO = ROOT_DIR + "/video/";

    /** Images the user saves. */
    public static final String SAVE_IMAGE = ROOT_DIR + "/save/image/";

    /** Videos the user saves or records. */
    public static final String SAVE_VIDEO = ROOT_DIR + "/save/video/";

    /** Working files of the video recorder. */
    public static final String SAVE_TEMP_VIDEO_RECORDER = ROOT_DIR + "/temp/video_recorder/";

    /** Working files of the live recorder. */
    public static final String SAVE_TEMP_LIVE_RECORDER = ROOT_DIR + "/temp/live_recorder/";

}
