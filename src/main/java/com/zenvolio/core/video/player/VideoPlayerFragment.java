/*
 * Plays one on-demand video or live stream inside a fragment. onCreateView builds the views, reads
 * the HttpVideo from the arguments and starts a background HandlerThread; its WorkerHandler loads
 * and starts the player when it receives PLAY. The player callbacks and the touch/seek listeners
 * turn events into message codes for UiHandler, which updates the controller, buffering overlay,
 * seek bar and wake lock. The worker and the callbacks share playerState under lock: PLAY waits
 * while a previous playback is not idle, and onCompletion/onError reset it and notify. For
 * on-demand video the position is kept in preferences keyed by the URL, saved in onPause, restored
 * on PLAY and zeroed on completion.
 */
package com.zenvolio.core.video.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zenvolio.core.R;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.video.bean.HttpVideo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment itself is the listener for its views and for every player callback, so all events
 * meet in this one object and its two handlers.
 */
public class VideoPlayerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
        BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener,
        BVideoView.OnPreparedListener {
    private LinearLayout controllerLayout;
    private LinearLayout seekTimeLayout;
    private ImageView pauseButton;
    private TextView totalTimeText;
    private TextView watchTimeText;
    private SeekBar seekBar;

    private int screenWidth;
    private String videoUrl;

    private BVideoView videoView;
    /**
     * Position from the player or from preferences; it is only read or written for non-live video
     * with rememberPosition set.
     */
    private int savedPosition;
    private RelativeLayout videoHolder;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set after an error, or after a completion that arrives while not paused; while true the
     * controller stays visible, the pause button replays through PLAY and onResume does not start
     * playback. onPrepared clears it.
     */
    private boolean stopped;
    private HttpVideo video;
    private boolean showScreenButton = true;
    /**
     * Whether on-demand playback resumes from, and saves, a position stored under the video URL.
     */
    private boolean rememberPosition = true;

    /**
     * 系统电源管理
     */
    private PowerManager.WakeLock wakeLock;

    private TextView cacheText;
    private ProgressBar cacheProgress;
    private RelativeLayout cacheLayout;

    private TextView completeText;
    private boolean isLive;
    private HandlerThread handlerThread;
    private WorkerHandler workHandler;
    private UiHandler uiHandler;
    /**
     * IDLE before the first start and after completion or error, PREPARING once the worker has
     * called start, PREPARED from onPrepared on; onPause stops playback only in PREPARED.
     */
    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }

    /**
     * Message codes for uiHandler; BUFFERING_START and BUFFERING_END are also the values onInfo
     * compares its what argument against, so they are forwarded unchanged.
     */
    private static final int LIVE_STREAM_CACHE_UPDATE = 224;
    private static final int SHOW_PROGRESS = 119;
    private static final int CACHE_CHANGED = 223;
    private static final int HIDE_CONTROLLER = 112;
    private static final int BUFFERING_START = 701;
    private static final int BUFFERING_END = 702;
    private static final int PLAY_ERROR = 115;
    private static final int PLAY_COMPLETE = 221;

    private Timer progressTimer;
    /**
     * Monitor for playerState handoff between the worker thread (waits) and the completion/error
     * callbacks (notify).
     */
    private final Object lock = new Object();
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    /**
     * The only code handled by workHandler.
     */
    private static final int PLAY = 0;
    private boolean paused;
    /**
     * 横屏/竖屏切换按钮
     */
    private ImageView screenButton;
    private boolean startLandscape;
    /**
     * 视频总共的时长
     */
    private int videoDuration;
    private static final int PREPARE = 113;

    public VideoPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * The URLs travel in an HttpVideo under "video_obj", which onCreateView reads back. The two
     * flags are stored on the instance rather than in the arguments, so an instance built by the
     * empty constructor keeps their defaults of true.
     */
    public static VideoPlayerFragment  newInstance(String vodUrl, String coverUrl, boolean showScreenButton, boolean rememberProgress) {
        VideoPlayerFragment fragment = new VideoPlayerFragment ();
        Bundle bundle = new Bundle();
        HttpVideo video = new HttpVideo();
        video.setVodM3u8(vodUrl);
        video.setCover(coverUrl);
        video.setTitle("");
        bundle.putSerializable("video_obj", video);
        fragment.setArguments(bundle);
        if (!showScreenButton) {
            fragment.setShowScreenButton(false);
        }
        fragment.rememberPosition = rememberProgress;
        return fragment;
    }

    private void showController() {
        controllerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A stopped player keeps its controller on screen so the pause button can replay.
     */
    private void hideController() {
        if (!stopped) {
            controllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 主要是针对全屏播放
     */
    private void setFullScreenMode(boolean fullscreen) {
    }

    /**
     * Creates the BVideoView in code and adds it to the holder, then finds the controller views
     * and wires listeners. screenWidth is read first because setPortraitMode sizes the holder from
     * it.
     */
    private void initViews() {
        screenWidth = ScreenUtils.getScreenWidth();
        videoHolder = (RelativeLayout) rootView.findViewById(R.id.video_holder_view);
        videoView = new BVideoView(getActivity());
        videoHolder.addView(videoView);

        controllerLayout = (LinearLayout) rootView.findViewById(R.id.video_controller);
        //不要让点击controllerLayout时，event向后传递
        controllerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        seekTimeLayout = (LinearLayout) rootView.findViewById(R.id.seek_time);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPlayingBufferCacheListener(this);
        //解码方式 软/硬解方式
        videoView.setDecodeMode(1);
        // 设置画面播完不自动消失
        videoView.setRetainLastFrame(true);

        // Touches on the video area toggle the controller (see onTouch).
        videoHolder.setOnTouchListener(this);

        screenButton = (ImageView) rootView.findViewById(R.id.change_screen);
        pauseButton = (ImageView) rootView.findViewById(R.id.pause);

        pauseButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        watchTimeText = (TextView) rootView.findViewById(R.id.watch_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.video_time);
        completeText = (TextView) rootView.findViewById(R.id.video_complete_tv);

        seekBar = (SeekBar) rootView.findViewById(R.id.sb);
        seekBar.setOnSeekBarChangeListener(this);
        cacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cache);
        cacheText = (TextView) rootView.findViewById(R.id.tv_cache);
        cacheProgress = (ProgressBar) rootView.findViewById(R.id.pb_cache);
        // Landscape start hides the screen toggle and gives the seek-time row an 8dp right margin
        // in its place, the same adjustment onCreateView makes when showScreenButton is false.
        if (startLandscape) {
            setLandscapeMode();
            screenButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekTimeLayout.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils.dpToPx(8.0F);
            seekTimeLayout.setLayoutParams(layoutParams);
        } else {
            setPortraitMode();
        }
    }


    /**
     * A cancelled Timer cannot be rescheduled, so onPrepared always builds a new one after calling
     * this.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    private void setPortraitMode() {
        CommonUtils.hideSoftInput(getActivity());
        // Holder height is three quarters of the screen width, e.g. width 1080 gives 810 pixels.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.75));
        videoHolder.setLayoutParams(layoutParams);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullScreenMode(false);
    }

    private void setLandscapeMode() {
        CommonUtils.hideSoftInput(getActivity());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoHolder.setLayoutParams(layoutParams);

        // SENSOR lets the activity follow the device in either orientation, while portrait mode
        // locks it to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setFullScreenMode(true);
    }

    public void setShowScreenButton(boolean showScreenButton) {
        this.showScreenButton = showScreenButton;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_screen) {
            //判断是否横竖屏
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                setLandscapeMode();
            } else {
                setPortraitMode();
            }
        } else if (view.getId() == R.id.pause) {
            // After an error or completion the player is reloaded through the worker instead of
            // resumed.
            if (stopped) {
                workHandler.sendEmptyMessage(PLAY);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pauseButton.setImageResource(R.drawable.video_play_btn_play2);
                } else {
                    videoView.resume();
                    pauseButton.setImageResource(R.drawable.video_play_btn_pause);
                }
            }
        }
    }

    @Override
    public void onCompletion() {
        // Mark the player idle and wake the worker, in case it is blocked in PLAY waiting for this
        // playback to end.
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        // UI work is posted to uiHandler rather than done here, so views change on the thread that
        // owns uiHandler.
        uiHandler.sendEmptyMessage(PLAY_COMPLETE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the inherited layoutInflater, not the inflater parameter.
        rootView = layoutInflater.inflate(R.layout.fragment_live, container, false);

        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Full wake lock keeps the screen on during playback; it is acquired on PREPARE and
        // released on error, completion and onDestroyView.
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LiveVideoActivity");
        BVideoView.setAKSK("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
        initViews();
        // Both handlers exist before onResume can post PLAY, and uiHandler, created here on the
        // fragment's thread, is bound to that thread's looper.
        handlerThread = new HandlerThread("Event", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workHandler = new WorkerHandler(handlerThread.getLooper());
        uiHandler = new UiHandler();
        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        video = (HttpVideo) getArguments().getSerializable("video_obj");
        if (video != null) {
            isLive = video.isLive();
            // Live streams play the index URL, on-demand videos the vod URL; a null URL would fail
            // at startsWith on the next line.
            videoUrl = isLive ? video.getIndexM3u8() : video.getVodM3u8();
            // Warns only when a network is up, it is not Wi-Fi and the URL is remote.
            if (NetworkReceiver.isNetworkAvailable() && !NetworkUtils.isWifi() && videoUrl.startsWith("http")) {
                Toast.makeText(getActivity(), R.string.network_is_not_wifi, Toast.LENGTH_LONG).show();
            }
            if (isLive) {
                // Live streams have no seekable timeline, so the seek row is hidden but keeps its
                // space.
                seekTimeLayout.setVisibility(View.INVISIBLE);
            } else {
                seekTimeLayout.setVisibility(View.VISIBLE);
                controllerLayout.setBackgroundColor(getResources().getColor(R.color.video_controller_bg));
            }
        }
        if (!showScreenButton) {
            screenButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekTimeLayout.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils.dpToPx(8.0F);
            seekTimeLayout.setLayoutParams(layoutParams);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending UI messages so none reaches the views after they are destroyed; quitting
        // the thread also ends the worker's looper.
        uiHandler.removeMessages(HIDE_CONTROLLER);
        uiHandler.removeMessages(PREPARE);
        uiHandler.removeMessages(PLAY_ERROR);
        uiHandler.removeMessages(PLAY_COMPLETE);
        uiHandler.removeMessages(SHOW_PROGRESS);
        uiHandler.removeMessages(CACHE_CHANGED);
        workHandler.removeMessages(PLAY);
        uiHandler.removeMessages(LIVE_STREAM_CACHE_UPDATE);
        handlerThread.quit();
        cancelProgressTimer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Same idle-and-notify handoff as onCompletion, then the UI picks an error message.
     */
    @Override
    public boolean onError(int what, int extra) {
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        uiHandler.sendEmptyMessage(PLAY_ERROR);
        return true;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Any info code other than the two buffering codes also hides the buffering overlay.
        switch (what) {
            case BUFFERING_START:
                uiHandler.sendEmptyMessage(BUFFERING_START);
                break;
            case BUFFERING_END:
                uiHandler.sendEmptyMessage(BUFFERING_END);
                break;
            // 其他everything ok 的消息全部交给BUFFERING_END处理
            default:
                uiHandler.sendEmptyMessage(BUFFERING_END);
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Saves position only for on-demand video with a URL, so PLAY can seek back to it after
        // resuming.
        if (!isLive && !TextUtils.isEmpty(videoUrl)) {
            if (rememberPosition) {
                savedPosition = videoView.getCurrentPosition();
                //savedPosition 保存起来，以便onResume之后还能按原来位置继续播放
                PrefsUtil.putInt(videoUrl, savedPosition);
            }
        }
        // A player still preparing is not stopped here.
        if (playerState == PlayerState.PLAYER_PREPARED) {

            videoView.stopPlayback();

        }
    }

    @Override
    public void onPlayingBufferCache(int precent) {
        // The percent is boxed into msg.obj as an Integer and unboxed in the CACHE_CHANGED case.
        Message message = uiHandler.obtainMessage();
        message.obj = precent;
        message.what = CACHE_CHANGED;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onPrepared() {
        // Hides the controller and updates the pause icon and wake lock through uiHandler.
        playerState = PlayerState.PLAYER_PREPARED;
        uiHandler.sendEmptyMessage(HIDE_CONTROLLER);
        uiHandler.sendEmptyMessage(PREPARE);
        if (!isLive) {
            // For on-demand video a Timer posts SHOW_PROGRESS immediately and then every 1000 ms,
            // replacing any earlier timer.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
            };
            cancelProgressTimer();
            progressTimer = new Timer();
            progressTimer.schedule(timerTask, 0, 1000);
        }
        videoView.showCacheInfo(false);
        // Duration is cached for the total-time label.
        videoDuration = videoView.getDuration();
        stopped = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player; SHOW_PROGRESS sets progress in code with fromUser
        // false, so refreshing the bar never triggers a seek.
        if (fromUser) {
            watchTimeText.setText(TimeUtils.formatDuration(progress));
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Restarts playback on every resume unless the last playback stopped, in which case the
        // user replays with the pause button.
        if (!TextUtils.isEmpty(videoUrl) && !stopped) {
            workHandler.sendEmptyMessage(PLAY);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //让controllerLayout一直显示即不隐藏
        uiHandler.removeMessages(HIDE_CONTROLLER);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The controller hides 4 seconds after the drag ends; onStartTrackingTouch cancelled the
        // pending hide.
        uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true on ACTION_DOWN consumes the gesture so ACTION_UP reaches this listener
        // too. Down toggles the controller; up schedules a hide after 4 seconds, which
        // hideController ignores while stopped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            uiHandler.removeMessages(HIDE_CONTROLLER);
            if (controllerLayout.getVisibility() == View.GONE) {
                showController();
            } else {
                hideController();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);
        }
        return false;

    }

    /**
     * 工作线程的Handler 仅处理PLAY事件
     */
    class WorkerHandler extends Handler {

        /**
         * Runs on handlerThread's looper, so PLAY, including its wait on lock, blocks that thread
         * rather than the UI.
         */
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    // If a previous playback is PREPARING or PREPARED, the worker waits once until
                    // onCompletion or onError sets IDLE and notifies, then continues to load the
                    // new URL.
                    synchronized (lock) {
                        if (playerState != PlayerState.PLAYER_IDLE) {
                            try {
                                //等待上一次播放结束或出错
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The path is set and the saved position sought before start, so playback
                    // begins at the stored point.
                    videoView.setVideoPath(videoUrl);
                    if (!isLive && rememberPosition) {
                        //仅仅视频点播支持记忆上次播放的位置
                        savedPosition = PrefsUtil.getInt(videoUrl, 0);
                        // A stored 0, written on completion, means start from the beginning.
                        if (savedPosition > 0) {
                            videoView.seekTo(savedPosition);
                        }
                    }
                    //显示或者隐藏缓冲布局
                    videoView.showCacheInfo(true);
                    //开始播放视频
                    videoView.start();
                    // Set after start, outside lock; onPrepared later moves it to PREPARED.
                    playerState = PlayerState.PLAYER_PREPARING;
                    break;
            }
        }

    }

    /**
     * Created with no looper argument in onCreateView, so it runs on that thread and is where
     * every view change from the callbacks happens.
     */
    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PREPARE:
                    // Clears any completion text left from an earlier playback.
                    completeText.setVisibility(View.GONE);
                    pauseButton.setImageResource(R.drawable.video_play_btn_pause);
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    break;
                case PLAY_ERROR:
                    //播放视频时发生错误
                    String errorMsg;
                    // Local paths get a fixed message; remote ones check connectivity, then video
                    // status. Status 0 shows its toast and leaves the case early, so the wake lock
                    // stays held, stopped stays false and the toast at the end is skipped.
                    if (!videoUrl.startsWith("http")) {
                        errorMsg = "视频加载失败";
                    } else if (!NetworkReceiver.isNetworkAvailable()) {
                        errorMsg = getString(R.string.network_not_connect);
                    } else {
                        if (video.getStatus() != null && video.getStatus() == 0) {
                            errorMsg = getString(R.string.video_not_start);
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            errorMsg = getString(R.string.load_data_error);
                        }
                    }
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    showController();
                    //标记为停止，控制栏不再自动隐藏，点击暂停按钮时重新播放
                    stopped = true;
                    break;
                case PLAY_COMPLETE:
                    // A live stream that ends with no network only gets a toast; the controller
                    // and stopped flag are unchanged.
                    if (isLive && !NetworkReceiver.isNetworkAvailable()) {
                        Toast.makeText(getActivity(), getString(R.string.network_not_connect), Toast.LENGTH_SHORT).show();
                    } else {
                        //监听器发回来的 所以要再判断一次
                        if (!paused) {
                            // On-demand completion resets the stored position to 0 so the next
                            // open starts at the beginning; live completion shows the completion
                            // text.
                            if (!isLive) {
                                completeText.setText(R.string.video_play_complete);
                                pauseButton.setImageResource(R.drawable.video_play_btn_play2);
                                // 播放完毕 将savePosition 设置为0 以便下次进来可以直接播放
                                if (rememberPosition) {
                                    PrefsUtil.putInt(videoUrl, 0);
                                }
                            } else {
                                completeText.setText(R.string.live_video_play_complete);
                                completeText.setVisibility(View.VISIBLE);
                            }
                            showController();
                            //标记为停止，控制栏不再自动隐藏，点击暂停按钮时重新播放
                            stopped = true;
                        }
                        // Buffering overlay is hidden after any completion that was not a live
                        // stream without network, even while paused.
                        cacheLayout.setVisibility(View.GONE);
                    }
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    break;
                case SHOW_PROGRESS:
                    // Max is reset each tick because the duration may not be known at the first
                    // tick; the bar and labels use the same units as getDuration.
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress(videoView.getCurrentPosition());
                    watchTimeText.setText(TimeUtils.formatDuration(videoView.getCurrentPosition()));
                    totalTimeText.setText(TimeUtils.formatDuration(videoDuration));
                    break;
                case BUFFERING_START:
                    cacheLayout.setVisibility(View.VISIBLE);
                    break;
                case BUFFERING_END:
                    cacheLayout.setVisibility(View.GONE);
                    break;
                case CACHE_CHANGED:
                    // A percent of 45 sets the bar to 45 and the label to "45%".
                    Integer percent = (Integer) msg.obj;
                    cacheProgress.setProgress(percent);
                    cacheText.setText(percent + "%");
                    break;
                case HIDE_CONTROLLER:
                    hideController();
                    break;
                case LIVE_STREAM_CACHE_UPDATE:
                    //每过10秒重新发送一次
                    sendEmptyMessageDelayed(LIVE_STREAM_CACHE_UPDATE, 10000);
                    break;
            }
        }

    }
}
