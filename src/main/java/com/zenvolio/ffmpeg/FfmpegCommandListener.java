package com.zenvolio.ffmpeg;

/**
 * Progress and result of one FfmpegExecutor.execute call, in this order: onStart, onProgress for
 * each output line, onSuccess or onFailure with the whole output, onFinish.
 */
public class FfmpegCommandListener {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
