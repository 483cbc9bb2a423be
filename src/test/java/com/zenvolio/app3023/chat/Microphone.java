package com.zenvolio.app3023.chat;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone: Robolectric's MediaRecorder keeps its settings but writes no file;
 * this one writes the sound a test gives to the output file the app named, as a recording would.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    static byte[] sound = new byte[0];
    static String file;

    @Implementation
    @Override
    protected void start() {
        super.start();
        file = getOutputPath();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(sound);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
