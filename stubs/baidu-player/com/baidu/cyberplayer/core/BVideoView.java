// Stand-in for the Baidu cyberplayer SDK (com.baidu.cyberplayer.core.BVideoView): only the members this
// project calls. The native Baidu decoder is not available; this view plays through the platform
// VideoView/MediaPlayer and hands its events to the cyberplayer-style listeners.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BVideoView extends VideoView {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnPlayingBufferCacheListener bufferCacheListener;
    private int videoWidth;
    private int videoHeight;

    public BVideoView(Context context) {
        super(context);
        bindPlayerEvents();
    }

    public BVideoView(Context context, String ak) {
        this(context);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindPlayerEvents();
    }

    public BVideoView(Context context, AttributeSet attrs, String ak) {
        this(context, attrs);
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindPlayerEvents();
    }

    public BVideoView(Context context, AttributeSet attrs, int defStyle, String ak) {
        this(context, attrs, defStyle);
    }

    /** Keys of the Baidu cloud account; the platform player needs none. */
    public static void setAKSK(String ak, String sk) {
    }

    private void bindPlayerEvents() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (bufferCacheListener != null) {
                            bufferCacheListener.onPlayingBufferCache(percent);
                        }
                    }
                });
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    errorListener.onError(what, extra);
                }
                // handled here: the platform shows no error dialog of its own
                return true;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(what, extra);
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        this.bufferCacheListener = listener;
    }

    /** Continues a paused playback. */
    @Override
    public void resume() {
        start();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Hardware/software decoder choice of the native player; the platform player chooses itself. */
    public void setDecodeMode(int mode) {
    }

    /** Whether the last frame stays on screen after stopping; the platform player keeps its own behaviour. */
    public void setRetainLastFrame(boolean retain) {
    }

    /** Whether the native player shows its buffering overlay; there is none here. */
    public void showCacheInfo(boolean show) {
    }

    /** Scaling mode of the native player; the layout decides the size here. */
    public void setVideoScalingMode(int mode) {
    }
}
