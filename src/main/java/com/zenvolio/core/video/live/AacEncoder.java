/*
 * Wraps an Android MediaCodec AAC-LC encoder for 44100 Hz mono 16-bit PCM. The constructor
 * configures and starts the codec. Each encode call queues one PCM block, then drains whatever
 * output is ready, putting a 7-byte ADTS header in front of each frame before passing it to the
 * listener. stop halts the codec and release frees it; encode, stop and release are synchronized
 * on the instance so they do not interleave.
 */
package com.zenvolio.core.video.live;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 把麦克风的 PCM（16 位、单声道、44100Hz）编码成 AAC，每个编码帧带上 ADTS 头交给监听者。
 */
public class AacEncoder {

    private static final String MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BIT_RATE = 64000;
    /** ADTS sampling frequency index of 44100 Hz. */
    private static final int FREQ_INDEX = 4;
    /**
     * Waits up to 10 ms for a free input buffer; if none frees up in time, that PCM block is
     * dropped.
     */
    private static final long TIMEOUT_US = 10000;

    public interface EncodedListener {
        void onAudioData(byte[] data, AacEncoder encoder);
    }

    private MediaCodec codec;
    private EncodedListener listener;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private long presentationTimeUs;
    private boolean started;

    public AacEncoder(int bufferSize) {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            started = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On any failure codec is left null, which makes encode and stop do nothing.
            codec = null;
        }
    }

    public void setListener(EncodedListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds one block of PCM and hands every finished AAC frame to the listener.
     */
    public synchronized void encode(byte[] pcm) {
        if (codec == null || !started) {
            return;
        }
        int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            ByteBuffer input = codec.getInputBuffer(inputIndex);
            input.clear();
            // A block larger than the input buffer is cut to fit, and its tail is lost.
            int length = Math.min(pcm.length, input.remaining());
            input.put(pcm, 0, length);
            // Timestamps count the samples already queued: a 2048-byte block is 1024 samples and
            // moves the next timestamp on by 1000000*1024/44100 = 23219 us.
            codec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
            // 2 bytes per sample, one channel
            presentationTimeUs += 1000000L * (length / 2) / SAMPLE_RATE;
        }
        drain();
    }

    private void drain() {
        // A timeout of 0 makes draining non-blocking. Any negative result, such as no output yet
        // or a format change, ends this round, and later output is collected on a following encode
        // call.
        int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputIndex >= 0) {
            // Codec-config buffers are skipped, since the ADTS header already carries the profile,
            // sample rate and channel count.
            boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (!config && bufferInfo.size > 0) {
                ByteBuffer output = codec.getOutputBuffer(outputIndex);
                output.position(bufferInfo.offset);
                output.limit(bufferInfo.offset + bufferInfo.size);
                // The seven header bytes come first, and the length written into the header counts
                // them as well as the payload.
                byte[] frame = new byte[bufferInfo.size + 7];
                writeAdtsHeader(frame, frame.length);
                output.get(frame, 7, bufferInfo.size);
                if (listener != null) {
                    listener.onAudioData(frame, this);
                }
            }
            // Every dequeued buffer, config ones included, is handed back so the codec can reuse
            // it.
            codec.releaseOutputBuffer(outputIndex, false);
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    // ADTS header for AAC LC, 44100 Hz, mono, no CRC
    private static void writeAdtsHeader(byte[] packet, int packetLength) {
        int profile = 2; // AAC LC
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        // For this format, (2-1)<<6 is 0x40 and 4<<2 is 0x10, giving 0x50; the top bit of the
        // channel count, 0 for mono, fills the last bit.
        packet[2] = (byte) (((profile - 1) << 6) + (FREQ_INDEX << 2) + (CHANNELS >> 2));
        // The 13-bit frame length is split: bits 11-12 go here, bits 3-10 into byte 4 and bits 0-2
        // into byte 5. A 300-byte packet gives 0, 37 and 4<<5.
        packet[3] = (byte) (((CHANNELS & 3) << 6) + (packetLength >> 11));
        packet[4] = (byte) ((packetLength & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    public synchronized void stop() {
        if (codec != null && started) {
            // Cleared before codec.stop, so a stop that throws still leaves encode disabled;
            // release is still needed to free the codec.
            started = false;
            try {
                codec.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }
}
