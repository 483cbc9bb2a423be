/*
 * Records microphone audio to a given path as AMR narrowband at 8000 Hz using one MediaRecorder
 * per object. Call start, optionally poll getAmplitude for a level meter, then stop; stop also
 * releases the recorder, so an object cannot record twice.
 */
package com.zenvolio.core.util;

import android.media.MediaRecorder;

import java.io.File;

public class AudioRecorder {
    private final MediaRecorder recorder = new MediaRecorder();
    private final String outputPath;

    public AudioRecorder(String path) {
        outputPath = path;
    }

    public void stop() {
        try {
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest amplitude since the previous call, so polling at a fixed rate gives one
     * peak per interval.
     */
    public double getAmplitude() {
        if (recorder != null)
            return (recorder.getMaxAmplitude());
        else
            return 0;

    }

    /**
     * Does nothing when the SD card is unavailable or the parent folder cannot be created.
     * MediaRecorder requires source, then format, then encoder, then output file before prepare
     * and start.
     */
    public void start() {
        if (CommonUtils.isSdCardAvailable()) {
            File file = new File(outputPath);
            File parent = file.getParentFile();
            if (parent.exists() || parent.mkdirs()) {
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setAudioSamplingRate(8000);
                    recorder.setOutputFile(outputPath);
                    recorder.prepare();
                    recorder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
