package com.zenvolio.app3023.feed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's parts the recording screens use, as a test gives them: a phone of 2 GB (its year
 * class), a mounted card with room, a microphone that hears a tone, an AAC encoder chip and the
 * ffmpeg program the app runs (a script that writes its inputs into its output file).
 */
final class Devices {

    private Devices() {
    }

    static void recordingPhone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2048L * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the microphone: a tone, as 16-bit samples
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (t++ % 64);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // the encoder chip: a frame of its own for each block of samples
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        int n = Math.min(in.remaining() / 8, out.remaining());
                        for (int i = 0; i < n; i++) {
                            out.put(in.get());
                            in.position(in.position() + 7);
                        }
                        in.position(in.limit());
                    }
                }));
        // ffmpeg: every input file, one after the other, into the output (the last argument)
        File ffmpeg = new File(app.getFilesDir(), "ffmpeg");
        FileOutputStream out = new FileOutputStream(ffmpeg);
        out.write(("#!/bin/sh\nout=''; ins=''; prev=''\nfor a in \"$@\"; do\n"
                + "  if [ \"$prev\" = '-i' ]; then ins=\"$ins $a\"; fi; prev=\"$a\"; out=\"$a\"\ndone\n"
                + "cat $ins > \"$out\"\n").getBytes("UTF-8"));
        out.close();
        ffmpeg.setExecutable(true);
    }

    static void reset() {
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }
}
