/*
 * Plays one live or on-demand video inside a fragment through the player library's BVideoView,
 * with a seek bar, a pause button, a buffering overlay and a completion text. Start requests go as
 * MESSAGE_CHECK_FEE to a PlayerHandler on a background HandlerThread, which checks whether the
 * video needs a reward before calling startPlayback. Player callbacks then post messages to a
 * UiHandler on the main thread, which updates the views. playerState is shared between these
 * threads: startPlayback waits on lock until it is PLAYER_IDLE, and resetToIdle sets it back and
 * wakes the waiters. onResume starts or resumes playback, onPause saves the on-demand position and
 * pauses, and onDestroyView stops the player and clears queued messages.
 */
package com.zenvolio.core.video.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.BaiduVideoView;
import com.zenvolio.core.view.EditDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LiveVideoPlayFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {
    /**
     * Only MESSAGE_CHECK_FEE is handled by playerHandler; the other codes are posted to uiHandler.
     */
    private static final int MESSAGE_CHECK_FEE = 0;
    private static final int MESSAGE_HIDE_CONTROLLER = 112;
    private static final int MESSAGE_PLAY_START = 113;
    private static final int MESSAGE_PLAYBACK_ERROR = 115;
    private static final int MESSAGE_UPDATE_PROGRESS = 119;
    private static final int MESSAGE_PLAYBACK_COMPLETE = 221;
    private static final int MESSAGE_BUFFERING = 223;
    private static final int MESSAGE_LONG_VIDEO_EXPLAIN = 224;
    private static final int MESSAGE_BUFFERING_START = 701;
    private static final int MESSAGE_BUFFERING_END = 702;

    private ImageView pauseButton;
    private BaiduVideoView videoView;
    private TextView completeText;
    private TextView videoTimeText, watchTimeText;
    private SeekBar seekBar;
    private Timer progressTimer;
    private LinearLayout controllerLayout;
    private int duration;
    private View rootView;
    private RelativeLayout cacheLayout;
    private TextView cacheText;
    private ProgressBar cacheProgress;
    private LinearLayout seekTimeLayout;
    private PowerManager.WakeLock wakeLock;
    /**
     * Written from the player thread and from player callbacks; startPlayback blocks until it is
     * PLAYER_IDLE, so each path that ends playback must call resetToIdle.
     */
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    /**
     * Null until the first onPause, which lets onResume tell a first start (no position restore)
     * from a return to the page (restore).
     */
    private Boolean wasPaused;
    private String videoUrl;
    private int playbackPosition;
    private Handler playerHandler;
    private LiveVideoPlayFragment.UiHandler uiHandler;
    private HandlerThread handlerThread;
    private final Object lock = new Object();
    private boolean isLive;
    private Video video;
    /**
     * Set true by completion or error, and false again in onPrepared; while true, the pause button
     * and onResume take the restart path instead of pause or resume.
     */
    private boolean playbackEnded;

    /**
     * Passes the Video through the arguments Bundle; onCreateView reads it back under the same
     * "video_obj" key.
     */
    public static LiveVideoPlayFragment newInstance(Video video){
        LiveVideoPlayFragment fragment = new LiveVideoPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("video_obj", video);
        fragment.setArguments(args);
        return fragment;
    }

    private enum PlayerState {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    }

    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_HIDE_CONTROLLER:
                    break;
                case MESSAGE_UPDATE_PROGRESS:
                    // The seek bar range follows the player duration on every tick, so progress
                    // and seeking use the player's own position units.
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress(videoView.getCurrentPosition());
                    watchTimeText.setText(TimeUtils.formatTime(videoView.getCurrentPosition()));
                    // A duration of 0 leaves the total time text unchanged.
                    if(videoView.getDuration()!=0)
                        videoTimeText.setText(TimeUtils.formatTime(videoView.getDuration()));
                    break;
                case MESSAGE_PLAY_START:
                    videoView.setRetainLastFrame(true);
                    completeText.setVisibility(View.GONE);
                    pauseButton.setImageResource(ResourceIds.DrawableRes2.video_play_btn_pause);
                    break;
                case MESSAGE_PLAYBACK_ERROR:
                    // 视频播放出错
                    String errorText;
                    // Only http sources are checked for network state or a not-yet-started video;
                    // any other source gets the fixed failure text.
                    if (videoUrl.startsWith("http")) {
                        if (NetworkReceiver.isNetworkAvailable()) {
                            // A status of 0 only shows the not-started toast and breaks early, so
                            // the controls stay as they are and playbackEnded is not set.
                            if (video.getStatus() != null && video.getStatus() == 0) {
                                errorText = getString(ResourceIds.StringRes.video_not_start);
                                Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            errorText = getString(ResourceIds.StringRes.load_data_error);
                        } else {
                            errorText = getString(ResourceIds.StringRes.network_not_connect);
                        }
                    } else {
                        errorText = "视频加载失败";
                    }
                    Toast.makeText(getActivity(),errorText, Toast.LENGTH_SHORT).show();
                    showControls();
                    // Marks playback as ended, so the next tap on the pause button sends
                    // MESSAGE_CHECK_FEE again to restart.
                    playbackEnded = true;
                    break;
                case MESSAGE_PLAYBACK_COMPLETE:
                    // For a live stream that ended while offline, only a toast is shown; the views
                    // and the progress timer are left as they are.
                    if (isLive && !NetworkReceiver.isNetworkAvailable()) {
                        Toast.makeText(getActivity(), getString(ResourceIds.StringRes.network_not_connect), Toast.LENGTH_SHORT).show();
                    } else {
                        // wasPaused is true when completion arrives after onPause, in which case
                        // the completion text and playbackEnded are not set.
                        if (!wasPaused) {
                            if (!isLive) {
                                completeText.setText(ResourceIds.StringRes.video_play_complete);
                                pauseButton.setImageResource(ResourceIds.DrawableRes2.video_play_btn_play2);
                                // Stores position 0 under the URL, so a later resume of this video
                                // starts from the beginning.
                                PrefsUtil.putInt3(videoUrl, 0);
                            } else {
                                completeText.setText(ResourceIds.StringRes.live_video_play_complete);
                                completeText.setVisibility(View.VISIBLE);
                            }
                            completeText.setVisibility(View.VISIBLE);
                            showControls();
                            playbackEnded = true;
                        }
                        cacheLayout.setVisibility(View.GONE);
                        cancelTimer();
                    }
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    break;
                case MESSAGE_BUFFERING_START:
                    cacheLayout.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_BUFFERING_END:
                    cacheLayout.setVisibility(View.GONE);
                    break;
                case MESSAGE_BUFFERING:
                    Integer percent = (Integer) msg.obj;
                    cacheProgress.setProgress(percent);
                    cacheText.setText(percent + "%");
                    break;
                // Re-posts itself every 10000 ms, and keeps doing so until onDestroyView removes
                // MESSAGE_LONG_VIDEO_EXPLAIN.
                case 224:
                    sendEmptyMessageDelayed(224,10000);
                    break;
            }
        }
    }

    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs on the background HandlerThread, so the blocking wait in startPlayback
                // never stalls the main thread.
                case MESSAGE_CHECK_FEE:
                    // 需打赏的视频且不是当前角色发布的，未打赏时先弹出打赏框
                    if (video.getReward() == 1 && video.getRid()
                            != BaseApplication.getUserRole(((BaseActivity2) getActivity()).getRoleKey()).getId()) {
                        // getIsAction of 1 skips the reward dialog; requestPlayback sets it before
                        // it sends the message.
                        if (video.getIsAction() == 1) {
                            startPlayback(msg);
                            break;
                        }
                        // The dialog must be built on the main thread, so it is posted to
                        // uiHandler after 100 ms rather than shown from this thread.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The casts in this block require the host activity to be both a
                                // BaseActivity2 and a VideoPlayNewVersionActivity.
                                EditDialog dialog = new EditDialog(getActivity());
                                dialog.show();
                                dialog.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
                                dialog.getEdit().setHint("请输入莲花数");
                                dialog.setTitle("此讲座为为有偿观看，请打赏后观看");
                                dialog.setOnClickListener(new EditDialog.ViewOnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        if (TextUtils.isEmpty(s)) {
                                            Toast.makeText(getActivity(), "请输入莲花数", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ((VideoPlayNewVersionActivity) getActivity()).inflateContent(Integer.valueOf(s).intValue());
                                        }
                                    }
                                });
                            }
                        }, 100);
                        break;
                    }
                    // Reached for videos without a reward, or for ones published by the current
                    // role: playback starts at once.
                    startPlayback(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Waits on lock until another path calls resetToIdle; only then does it set the source and
     * start, leaving the state as PLAYER_PREPARING until onPrepared.
     */
    private void startPlayback(Message msg) {
        synchronized (lock) {
            while (playerState != PlayerState.PLAYER_IDLE) {// 如果player在播放过程中处于中间状态，这里先停住
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        videoView.setVideoPath(videoUrl);
        boolean resume = false;
        // A null obj, as sent by onClick, counts as no resume, so the saved position is not
        // restored.
        if (msg.obj != null)
            resume = (Boolean) msg.obj;
        if (!isLive && resume) { // 仅在页面切换回来时恢复上次的播放位置
            // Reads the position stored by onPause; a value of 0, either the default or the one
            // written on completion, skips the seek.
            playbackPosition = PrefsUtil.getInt2(videoUrl, 0);
            if (playbackPosition > 0)
                videoView.seekTo(playbackPosition);
        }
        videoView.showCacheInfo(true);
        videoView.start();
        playerState = PlayerState.PLAYER_PREPARING;
    }

    private void showControls(){
        controllerLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        videoView = (BaiduVideoView) rootView.findViewById(ResourceIds.Id.video_holder_view);

        // Expects a size string of the form WIDTHxHEIGHT, for example "640x360" gives width 640
        // and height 360; any parse failure or missing part is ignored and no size is set.
        if(!TextUtils.isEmpty(video.getVsize())){
            try{
                String[] sizes = video.getVsize().split("x");
                int with = Integer.parseInt(sizes[0]);
                int height = Integer.parseInt(sizes[1]);
                videoView.setVideoWidthAndHeight(with, height);
            } catch (Exception e){}
        }

        controllerLayout = (LinearLayout) rootView.findViewById(ResourceIds.Id.video_controller);
        seekTimeLayout = (LinearLayout) rootView.findViewById(ResourceIds.Id.seek_time);
        // This fragment is registered for every player callback, so they all feed the same state
        // machine and uiHandler.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPlayingBufferCacheListener(this);
        videoView.setDecodeMode(1);
        videoView.setRetainLastFrame(true);
        videoView.setVideoScalingMode(1);
        pauseButton = (ImageView) rootView.findViewById(ResourceIds.Id.pause);
        pauseButton.setOnClickListener(this);
        watchTimeText = (TextView) rootView.findViewById(ResourceIds.Id.watch_time);
        videoTimeText = (TextView) rootView.findViewById(ResourceIds.Id.video_time);
        completeText = (TextView) rootView.findViewById(ResourceIds.Id.video_complete_tv);
        seekBar = (SeekBar) rootView.findViewById(ResourceIds.Id.sb);
        seekBar.setOnSeekBarChangeListener(this);
        cacheLayout = (RelativeLayout) rootView.findViewById(ResourceIds.Id.rl_cache);
        cacheText = (TextView) rootView.findViewById(ResourceIds.Id.tv_cache);
        cacheProgress = (ProgressBar) rootView.findViewById(ResourceIds.Id.pb_cache);
    }

    private void cancelTimer() {
        if (progressTimer != null)
            progressTimer.cancel();
    }

    /**
     * Takes the same lock as startPlayback and calls notifyAll, so a player thread waiting there
     * sees PLAYER_IDLE and goes on.
     */
    private void resetToIdle() {
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notifyAll();
        }
    }

    /**
     * Checks video.isLive() rather than the isLive field, so only on-demand videos ever have their
     * controls hidden or shown here.
     */
    public void hideVodControls() {
        if (video != null && !video.isLive())
            controllerLayout.setVisibility(View.GONE);
    }

    public void showVodControls() {
        if (video != null && !video.isLive())
            controllerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Setting isAction to 1 lets the reward check pass straight to startPlayback; obj false means
     * the saved position is not restored.
     */
    public void requestPlayback(){
        Message message = Message.obtain();
        message.what = LiveVideoPlayFragment.MESSAGE_CHECK_FEE;
        message.obj = false;
        video.setIsAction(1);
        playerHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Id.pause) {
            // After completion or error, a tap restarts through the reward check instead of
            // toggling pause.
            if (playbackEnded) {
                playerHandler.sendEmptyMessage(MESSAGE_CHECK_FEE);
            } else if (videoView.isPlaying()) {
                videoView.pause();
                pauseButton.setImageResource(ResourceIds.DrawableRes2.video_play_btn_play2);
            } else {
                videoView.resume();
                pauseButton.setImageResource(ResourceIds.DrawableRes2.video_play_btn_pause);
            }
        }
    }

    @Override
    public void onCompletion() {
        // Resets the state to idle and wakes a startPlayback waiting on lock, so the next
        // startPlayback does not wait again.
        resetToIdle();
        uiHandler.sendEmptyMessage(MESSAGE_PLAYBACK_COMPLETE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The video is read from the arguments before initViews, because initViews reads its size
        // string.
        rootView = inflater.inflate(ResourceIds.LayoutRes.fragment_live_new_version, container, false);

        // Acquired in onResume and released in onPause and on completion, which keeps the screen
        // on while the fragment is in front.
        wakeLock = ((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LiveVideoActivity");
        BVideoView.setAKSK("YOUR_BAIDU_AK", "YOUR_BAIDU_SK");
        video = (Video) getArguments().getSerializable("video_obj");
        initViews();

        // The thread has to be started before its Looper is handed to PlayerHandler; uiHandler
        // binds to the main thread's looper because onCreateView runs there.
        handlerThread = new HandlerThread("Event", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        playerHandler = new LiveVideoPlayFragment.PlayerHandler(handlerThread.getLooper());
        uiHandler = new LiveVideoPlayFragment.UiHandler();

        if (video != null) {
            // Status 1 selects the live index playlist; any other status selects the on-demand
            // playlist and shows the pause button.
            isLive = video.getStatus() == 1;
            if (isLive)
                videoUrl = Url.YUN_SERVER_URL + "/m3u8/" + video.getRoomNo() + "_index.m3u8";
            else{
                pauseButton.setVisibility(View.VISIBLE);
                videoUrl = Url.YUN_SERVER_URL + "/m3u8/" + video.getRoomNo() + "_vod.m3u8";
            }

            LogUtil2.logError("LiveVideoNewVersionPlayFragment", "videoSource:" + videoUrl);
            // Warns about mobile data only when a network is up, it is not Wi-Fi, and the source
            // is http.
            if (NetworkReceiver.isNetworkAvailable() && !NetworkUtils.isWifi() && videoUrl.startsWith("http"))
                Toast.makeText(getActivity(), ResourceIds.StringRes.network_is_not_wifi, Toast.LENGTH_LONG).show();

            if(isLive)
                seekTimeLayout.setVisibility(View.INVISIBLE);
            else seekTimeLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the player only when it is not idle, and wakes any startPlayback still waiting on
        // lock.
        if (playerState != PlayerState.PLAYER_IDLE) {
            videoView.stopPlayback();
            resetToIdle();
        }

        uiHandler.removeMessages(MESSAGE_HIDE_CONTROLLER);
        uiHandler.removeMessages(MESSAGE_PLAY_START);
        uiHandler.removeMessages(MESSAGE_PLAYBACK_ERROR);
        uiHandler.removeMessages(MESSAGE_PLAYBACK_COMPLETE);
        uiHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        uiHandler.removeMessages(MESSAGE_BUFFERING);

        playerHandler.removeMessages(MESSAGE_CHECK_FEE);
        uiHandler.removeMessages(MESSAGE_LONG_VIDEO_EXPLAIN);
        // Quitting the thread ends the PlayerHandler loop; messages still queued for it were
        // removed just above.
        handlerThread.quit();
        cancelTimer();
    }

    @Override
    public boolean onError(int what, int extra) {
        resetToIdle();
        uiHandler.sendEmptyMessage(MESSAGE_PLAYBACK_ERROR);
        // Returning true tells the player the error is handled here, and the UI reaction runs
        // through MESSAGE_PLAYBACK_ERROR.
        return true;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Code 701 shows the buffering overlay; every other code, 702 included, hides it.
        switch (what) {
            case 701: // 开始缓冲
                uiHandler.sendEmptyMessage(MESSAGE_BUFFERING_START);
                break;
            case 702: // 缓冲结束
                uiHandler.sendEmptyMessage(MESSAGE_BUFFERING_END);
                break;
             default:
                 uiHandler.sendEmptyMessage(MESSAGE_BUFFERING_END);
                 break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        // Saves the on-demand position under the URL key, and startPlayback later reads it back
        // when resuming.
        if (!isLive && !TextUtils.isEmpty(videoUrl)) {
            playbackPosition = videoView.getCurrentPosition();
            PrefsUtil.putInt3(videoUrl, playbackPosition);
        }
        if (videoView.isPlaying() && playerState != PlayerState.PLAYER_IDLE)
            videoView.pause();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // The percentage travels as msg.obj and is unboxed in the MESSAGE_BUFFERING case.
        Message message = uiHandler.obtainMessage();
        message.obj = percent;
        message.what = MESSAGE_BUFFERING;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onPrepared() {
        playerState = PlayerState.PLAYER_PREPARED;
        uiHandler.sendEmptyMessage(MESSAGE_HIDE_CONTROLLER);
        uiHandler.sendEmptyMessage(MESSAGE_PLAY_START);
        // For on-demand video, a Timer posts MESSAGE_UPDATE_PROGRESS at once and then every 1000
        // ms; any earlier timer is cancelled first so that only one runs.
        if (!isLive) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
                }
            };
            cancelTimer();
            progressTimer = new Timer();
            progressTimer.schedule(timerTask, 0, 1000);
        }
        videoView.showCacheInfo(false);
        duration = videoView.getDuration();
        LogUtil2.logInfo("onPrepared",videoView.getVideoWidth() + " : " + videoView.getVideoHeight());
        playbackEnded = false;
        // Raises the priority of whatever thread delivers this callback.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set by the timer has fromUser false, so it does not seek
        // back into the player.
        if (fromUser) {
            watchTimeText.setText(TimeUtils.formatTime(progress));
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        Message message = Message.obtain();
        message.what = MESSAGE_CHECK_FEE;

        // The first resume sends obj false, a resume after onPause sends true to restore the
        // position, and any other case leaves obj null, which startPlayback treats as false.
        if (wasPaused == null) {
            message.obj = false;
        } else {
            if (wasPaused) message.obj = true;
        }

        wasPaused = false;
        // A player that is paused but not idle is resumed in place; otherwise, unless playback has
        // ended, the player is stopped, reset to idle and restarted through the reward check.
        if (!videoView.isPlaying() && playerState != PlayerState.PLAYER_IDLE) {
            videoView.resume();
            videoView.setRetainLastFrame(true);
        } else if(!playbackEnded){
            videoView.stopPlayback();
            resetToIdle();
            playerHandler.sendMessage(message);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Hide requests are cancelled while the user drags and posted again 4000 ms after release;
        // the UiHandler case for them takes no action.
        uiHandler.removeMessages(MESSAGE_HIDE_CONTROLLER);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        uiHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLLER, 4000);
    }

}
