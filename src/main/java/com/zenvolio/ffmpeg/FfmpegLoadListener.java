package com.zenvolio.ffmpeg;

/**
 * Answer of FfmpegExecutor.loadBinary. Callers override the methods they need.
 */
public class FfmpegLoadListener {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
