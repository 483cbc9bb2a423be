/*
 * Plays a single video URL in a BVideoView and drives the overlay controller, the seek bar, the
 * buffering indicator and a screen wake lock around it. Player callbacks are passed on as messages
 * to UiHandler, which updates the views; start requests go to PlaybackHandler on a background
 * HandlerThread. That thread waits on the shared lock until playerState is IDLE before it starts
 * the player, and completion or error set IDLE again and notify. setDetails must run before
 * onCreateView, because the URL and the payment check are read there. A paid video that has not
 * been bought shows a modal dialog that offers to unlock it or to top up points; a successful
 * unlock plays the returned URL through onResume.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.KeyEvent;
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

import com.android.volley.VolleyError;
import com.baidu.cyberplayer.core.BVideoView;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.base.video.activity.ChargeVideoPlayActivity;
import com.zenvolio.app.module.base.video.bean.ChargeVideoDetails;
import com.zenvolio.app.network.restful.api.request.video.ChargeBuyVideoResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself every listener; initViews registers this instance on the BVideoView. Most
 * player callbacks only post uiHandler messages and leave the views to UiHandler.
 */
public class VideoPlayFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
        BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {


    /**
     * Both keys are passed to BVideoView.setAKSK in onCreateView, before initViews creates the
     * player view.
     */
    private static final String AK = "YOUR_ACCESS_KEY";
    private static final String SK = "YOUR_SECRET_KEY";

    private ImageView screenButton;

    private RelativeLayout holderLayout;

    private BVideoView videoView;

    private RelativeLayout.LayoutParams videoLayoutParams;
    private LinearLayout controllerLayout;

    /**
     * Monitor for handing playerState between the playback thread, which waits for IDLE, and the
     * completion and error callbacks, which set IDLE and notify.
     */
    private final Object lock = new Object();

    private int screenWidth;

    private PowerManager.WakeLock wakeLock;

    /**
     * True from onPause until onResume. ON_COMPLETION reads it, so a completion received while
     * paused does not set playbackEnded and a later onResume starts playback again.
     */
    private boolean paused = false;

    /**
     * Read only in initViews: when true, the view opens fullscreen with the screen button hidden
     * and the time layout's right margin set to 8dp.
     */
    private boolean landscape = false;
    private boolean showScreenButton=true;

    private LinearLayout seekTimeLayout;
    /**
     * Set by an error, or by a completion while not paused, and cleared in onPrepared. While true,
     * the controller cannot be hidden, onResume sends no start request and the pause button
     * restarts playback instead of resuming it.
     */
    private boolean playbackEnded = false;
    /**
     * Created in onPrepared to post REFRESH_POSITION every second; cancelTimer stops the previous
     * one before a new one replaces it.
     */
    private Timer timer;
    private TextView watchTimeText;
    private TextView videoTimeText;
    private int duration;
    private SeekBar seekBar;
    private TextView completeText;
    private RelativeLayout cacheLayout;
    private TextView cacheText;
    private ProgressBar cacheProgress;
    private ImageView pauseButton;

    /**
     * Created in onCreateView without an explicit Looper, so it handles messages on the thread
     * that creates the view.
     */
    private UiHandler uiHandler;
    /**
     * Bound to handlerThread's looper, so the blocking wait for IDLE in PlaybackHandler never
     * stalls the UI thread.
     */
    private Handler playbackHandler;
    private HandlerThread handlerThread;



    private String videoUrl;
    private ChargeVideoDetails details;



    /**
     * Receives the codes that the player callbacks post and applies them to the views and the wake
     * lock.
     */
    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);



            switch (msg.what) {

                case HIDE_CONTROLLER:
                    hideController();
                    break;
                // Whether or not the fragment is paused, the button goes back to the play icon,
                // buffering is hidden and the wake lock is freed; only a completion while not
                // paused shows the complete text and ends playback.
                case  ON_COMPLETION:
                    if(!paused){
                        completeText.setText(R.string.live_video_play_complete);
                        completeText.setVisibility(View.VISIBLE);
                        showController();
                        playbackEnded = true;
                    }
                    pauseButton.setImageResource(R.drawable.video_play_btn_play2);
                    cacheLayout.setVisibility(View.GONE);
                    // The isHeld check skips release on a lock that is not held, since
                    // WakeLock.release then throws.
                    if(wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    break;
                case ON_ERROR:
                    String errorHint="";
                    // Remote URLs get a message chosen by network availability; any other path
                    // gets a fixed load-failure text.
                    if(videoUrl.startsWith("http")) {
                        errorHint = NetworkReceiver.isNetworkAvailable() ? getString(R.string.load_data_error) : getString(R.string.network_not_connect);
                    } else {
                        errorHint = "视频加载失败";
                    }
                    Toast.makeText(getActivity(), errorHint,Toast.LENGTH_SHORT).show();
                    if(wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    showController();
                    // Marking playback as ended keeps the controller visible and makes the pause
                    // button send a new start request.
                    playbackEnded = true;
                    break;
                case REFRESH_POSITION:
                    // The seek bar uses the player's own position units, so a drag handled in
                    // onProgressChanged can pass its progress straight to seekTo.
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress(videoView.getCurrentPosition());
                    watchTimeText.setText(TimeUtils.formatDuration(videoView.getCurrentPosition()));
                    duration = videoView.getDuration();
                    videoTimeText.setText(TimeUtils.formatDuration(duration));
                    break;
                case ON_PREPARED:
                    completeText.setVisibility(View.GONE);
                    pauseButton.setImageResource(R.drawable.video_play_btn_pause);
                    // Acquired once per prepare; the isHeld guard stops a second prepare after a
                    // restart from stacking acquisitions.
                    if(wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    break;
                case PLAYING_BUFFER_CACHE:
                    // The boxed int from onPlayingBufferCache; a value of 42 sets the bar to 42
                    // and the text to "42%".
                    Integer progress =(Integer) msg.obj;
                    cacheProgress.setProgress(progress);
                    cacheText.setText(progress + "%");
                    break;
                case BUFFERING_START:
                    cacheLayout.setVisibility(View.VISIBLE);
                    break;
                case BUFFERING_END:
                    cacheLayout.setVisibility(View.GONE);
                    break;
                case LIVE_CALL_TIMER:
                    // No other code sends this code, so once it runs it only reposts itself every
                    // 10 seconds until onDestroyView removes it.
                    sendEmptyMessageDelayed(LIVE_CALL_TIMER,10000);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * onInfo compares the player's info code with BUFFERING_START and BUFFERING_END directly, so
     * those two values must equal the codes the player reports.
     */
    private static final int MSG_START_PLAYBACK = 0;
    private static final int HIDE_CONTROLLER = 112;
    private static final int REFRESH_POSITION = 119;
    private static final int ON_PREPARED=113;
    private static final int ON_COMPLETION = 221;
    private static final int ON_ERROR = 115;
    private static final int PLAYING_BUFFER_CACHE=223;
    private static final int LIVE_CALL_TIMER=224;
    private static final int BUFFERING_START = 701;
    private static final int BUFFERING_END = 702;

    /**
     * IDLE allows a new start, PREPARING runs from start() until onPrepared, and PREPARED lasts
     * until completion or error.
     */
    private enum PlayerState {

        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    }



    /**
     * Runs on handlerThread and handles start requests one at a time, in the order they were sent.
     */
    class PlaybackHandler extends Handler {

        public PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_START_PLAYBACK:
                    // wait until the previous playback has ended or failed
                    synchronized (lock) {
                        while (playerState != PlayerState.PLAYER_IDLE) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The state leaves IDLE just before start() is called. onPrepared later
                        // moves it to PREPARED, and only completion or error return it to IDLE,
                        // which releases the next waiting start request.
                        playerState = PlayerState.PLAYER_PREPARING;
                    }
                    // Cache info is shown while the player prepares, and onPrepared switches it
                    // off again.
                    videoView.setVideoPath(videoUrl);
                    videoView.showCacheInfo(true);
                    videoView.start();
                    break;

                default:

                    break;
            }
        }
    }

    private PlayerState playerState = PlayerState.PLAYER_IDLE;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        uiHandler.removeMessages(HIDE_CONTROLLER);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Re-arms the four-second auto-hide when the drag ends.
        uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);

    }

    @Override
    public boolean onError(int what, int extra) {

        // Resets the state and wakes a start request that is blocked in PlaybackHandler, so
        // the next video can begin after a failed one.
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        uiHandler.sendEmptyMessage(ON_ERROR);
        return true;
    }



    @Override
    public void onCompletion() {
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        uiHandler.sendEmptyMessage(ON_COMPLETION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates into the rootView field with the layoutInflater field; initViews finds its
        // views in rootView.
        rootView =  layoutInflater.inflate(R.layout.fragment_video_play,container,false);

        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while playing, and
        // ON_AFTER_RELEASE lets it stay on a little longer after release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VideoPlayFragment");
        BVideoView.setAKSK(AK,SK);
        initViews();

        // The thread must be started before getLooper can return its looper for playbackHandler.
        handlerThread = new HandlerThread("Event", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        playbackHandler = new PlaybackHandler(handlerThread.getLooper());
        uiHandler = new UiHandler();

        // With null details, videoUrl stays unset and onResume never sends a start request.
        if (details!=null){
            videoUrl = details.getUrl();
            // The mobile-data warning shows only for http URLs while a network is up that is not
            // Wi-Fi.
            if (NetworkReceiver.isNetworkAvailable() && !NetworkUtils.isWifi()&&videoUrl.startsWith("http")) {
                Toast.makeText(getActivity(), R.string.network_is_not_wifi, Toast.LENGTH_LONG).show();
            }
            seekTimeLayout.setVisibility(View.VISIBLE);
            // A pay type of 0 is free; any other type not yet bought brings up the payment dialog.
            if (details.getPayType()!=0&&!details.isBuy()) {
                showPaymentDialog();
            }
        }

        if (!showScreenButton) {
            screenButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekTimeLayout.getLayoutParams();
            lp.rightMargin = ScreenUtils.dpToPx(8.0F);
            seekTimeLayout.setLayoutParams(lp);
        }

        return rootView;
    }

    /**
     * Must be called before the view is created, since onCreateView reads details exactly once.
     */
    public void setDetails(ChargeVideoDetails details) {
        this.details = details;
    }

    private void showPaymentDialog() {
        // The back key is consumed and outside touches are ignored, so only the dialog's buttons
        // can close it.
        final TextDialog dialog = new TextDialog().create(activity);
        dialog.setCanceledOnTouchOutside(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {               //监听返回键
                    return true;
                } else {
                    return false;
                }
            }
        });
        String title = "";
        // Type 1 shows the cost in currency, type 2 shows the cost in points plus the current
        // balance, and any other type leaves the title empty.
        if (details.getPayType()==1){
            title = "观看视频需要"+details.getCost()+"元";
        }else if (details.getPayType()==2){
            title = "观看视频需要"+details.getCost()+"积分\n当前积分："+details.getCoin()+"积分";
        }
        dialog.setTitle(title);
        dialog.addButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes the whole host activity, not just the dialog.
                activity.finish();
                dialog.dismiss();
            }
        }
        );
        // The cost is compared with the point balance for every pay type. For example, a cost of
        // 50 with 30 points offers a top-up, while 50 with 50 offers unlocking.
        if (details.getCost()>details.getCoin()) {
            dialog.addButton("积分充值", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("count",(long)details.getCoin());
                    intent.setClass(activity, PayIntegralActivity.class);
                    // This button does not dismiss the dialog; onActivityResult builds a new one
                    // with the new balance.
                    startActivityForResult(intent,PAY_INTEGRAL);
                }
            },getResources().getColor(R.color.red));
        }else {
            dialog.addButton("解锁视频", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unlockVideo();
                            dialog.dismiss();
                        }
                    }
                    , getResources().getColor(R.color.red));
        }
    }

    /**
     * Request code that connects the top-up screen to onActivityResult.
     */
    private static final int PAY_INTEGRAL = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == PAY_INTEGRAL && data != null) {
            long count = data.getLongExtra("count", 0);
            if(details != null) {
                // Adds the purchased points to the balance and shows a new dialog. For example, 30
                // points plus 20 bought gives 50, which now covers a cost of 50, so unlocking is
                // offered. The long sum is narrowed to int.
                details.setCoin((int) (details.getCoin()+count));
                showPaymentDialog();
            }
        }
    }

    private void initViews() {

        screenWidth = ScreenUtils.getScreenWidth();
        holderLayout = (RelativeLayout) rootView.findViewById(R.id.video_holder_view);
        // The player view is created in code and added to the holder layout, so the layout
        // resizing in setFullscreen and setPortrait also resizes the video.
        videoView = new BVideoView(getActivity());
        holderLayout.addView(videoView);
        controllerLayout = (LinearLayout) rootView.findViewById(R.id.video_controller);
        // The controller consumes every touch, so taps on its buttons area do not reach the
        // holder's show/hide toggle.
        controllerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekTimeLayout = (LinearLayout) rootView.findViewById(R.id.seek_time);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPlayingBufferCacheListener(this);
        videoView.setDecodeMode(1);
        videoView.setRetainLastFrame(true);
        holderLayout.setOnTouchListener(this);

        screenButton = (ImageView) rootView.findViewById(R.id.change_screen);
        pauseButton = (ImageView) rootView.findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);

        watchTimeText = (TextView) rootView.findViewById(R.id.watch_time);

        videoTimeText = (TextView) rootView.findViewById(R.id.video_time);

        completeText = (TextView) rootView.findViewById(R.id.video_complete_tv);

        seekBar = (SeekBar) rootView.findViewById(R.id.sb);
        seekBar.setOnSeekBarChangeListener(this);

        cacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cache);
        cacheText = (TextView) rootView.findViewById(R.id.tv_cache);
        cacheProgress = (ProgressBar) rootView.findViewById(R.id.pb_cache);

        if(landscape) {
            setFullscreen();
            screenButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekTimeLayout.getLayoutParams();
            lp.rightMargin = ScreenUtils.dpToPx(8.0F);
            seekTimeLayout.setLayoutParams(lp);
        } else {
            setPortrait();
        }

    }

    private void showController() {
        controllerLayout.setVisibility(View.VISIBLE);
    }

    private void hideController() {
        // Once playback has ended or failed, the controller stays on screen so the play button is
        // still reachable.
        if (playbackEnded) {
            return;
        }
        controllerLayout.setVisibility(View.GONE);
    }



    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        if(!TextUtils.isEmpty(videoUrl)) {
            if (!playbackEnded) {
                playbackHandler.sendEmptyMessage(MSG_START_PLAYBACK);
            }
        }
    }

    private void toggleSpecial(boolean landscape) {
        if(getActivity() instanceof ChargeVideoPlayActivity) {
            ((ChargeVideoPlayActivity) getActivity()).toggleSpecial(landscape);
        }
    }

    private void setFullscreen() {
        CommonUtils.prepareScreenChange(getActivity());
        // Fullscreen is marked by a MATCH_PARENT height in videoLayoutParams, and onClick uses
        // that to decide which way to switch.
        videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holderLayout.setLayoutParams(videoLayoutParams);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        toggleSpecial(true);
    }

    private void setPortrait() {
        CommonUtils.prepareScreenChange(getActivity());
        // Portrait uses a 4:3 box, height = width × 0.75; on a screen 1080 pixels wide, the height
        // is 810.
        videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.75));
        holderLayout.setLayoutParams(videoLayoutParams);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toggleSpecial(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
        // Stops the player once it is preparing or prepared. onResume later sends a new start
        // request unless playback has ended.
        if (playerState != PlayerState.PLAYER_IDLE) {
            videoView.stopPlayback();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        uiHandler.removeMessages(HIDE_CONTROLLER);
        uiHandler.removeMessages(ON_COMPLETION);
        uiHandler.removeMessages(ON_ERROR);
        uiHandler.removeMessages(ON_PREPARED);
        uiHandler.removeMessages(REFRESH_POSITION);
        uiHandler.removeMessages(PLAYING_BUFFER_CACHE);
        playbackHandler.removeMessages(MSG_START_PLAYBACK);
        uiHandler.removeMessages(LIVE_CALL_TIMER);
        handlerThread.quit();
        cancelTimer();
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        videoView.stopPlayback();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning true on ACTION_DOWN keeps the gesture with this view, so ACTION_UP arrives and
        // re-arms the four-second hide.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            uiHandler.removeMessages(HIDE_CONTROLLER);

            if (controllerLayout.getVisibility() == View.GONE) {
                showController();
            } else {
                hideController();
            }
            if(getActivity() instanceof ChargeVideoPlayActivity) {
                ((ChargeVideoPlayActivity) getActivity()).onVideoTouched();
            }
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            uiHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);
            return false;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress from REFRESH_POSITION reports fromUser as false, so
        // each refresh does not trigger a seek.
        if (fromUser) {
            watchTimeText.setText(TimeUtils.formatDuration(progress));
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_screen) {
            if (videoLayoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
                setFullscreen();
            } else {
                setPortrait();
            }

        } else if (id == R.id.pause) {
            // After an end or an error the player cannot resume, so a fresh start request is
            // queued instead.
            if (playbackEnded) {
                playbackHandler.sendEmptyMessage(MSG_START_PLAYBACK);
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
    public void onPrepared() {
        // Set without the lock. This is the only place PREPARED is entered, and onPause reads it
        // to decide whether to stop.
        playerState = PlayerState.PLAYER_PREPARED;
        uiHandler.sendEmptyMessage(HIDE_CONTROLLER);
        uiHandler.sendEmptyMessage(ON_PREPARED);
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                uiHandler.sendEmptyMessage(REFRESH_POSITION);
            }
        };
        // Stops the timer from an earlier prepare, so after a restart only one timer posts
        // refreshes.
        cancelTimer();
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
        videoView.showCacheInfo(false);
        duration = videoView.getDuration();
        playbackEnded = false;
    }

    @Override
    public boolean onInfo(int what, int extra) {

        switch (what) {
            case BUFFERING_START:
                uiHandler.sendEmptyMessage(BUFFERING_START);
                break;
            case BUFFERING_END:
                uiHandler.sendEmptyMessage(BUFFERING_END);
                break;
            default:uiHandler.sendEmptyMessage(BUFFERING_END);
                break;
        }
        return false;
    }

    @Override
    public void onPlayingBufferCache(int i) {
        // The progress value rides in obj as a boxed Integer, which the PLAYING_BUFFER_CACHE case
        // casts back.
        Message message =uiHandler.obtainMessage();
        message.obj = i;
        message.what = PLAYING_BUFFER_CACHE;
        uiHandler.sendMessage(message);
    }

    private void unlockVideo() {
        // Sends the buy request with the access token, the activity's interest id, the user's role
        // id for it and the video's item id.
        ApiParam param = new ApiParam(AppApplication.getAccessToken());
        param.setUrl(MallApiUrls.CHARGE_VIDEO_BUY_URL);
        param.setResponseClazz(ChargeBuyVideoResponse.class);
        param.putParam("iid",activity.getInterestId2());
        param.putParam("rid",AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.putParam("itemId",details.getId());
        sendRequest(new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleBuyResponse((ChargeBuyVideoResponse) response);
            }
            public void handleBuyResponse(ChargeBuyVideoResponse response) {
                super.onResponse(response);
                // On success, the returned data is used as the new URL and stored in details;
                // onResume then starts playback and a lock-update broadcast goes out. On failure
                // nothing changes and the payment dialog is already closed.
                if(response.isSuccess()) {
                    videoUrl = response.getData();
                    details.setUrl(videoUrl);
                    onResume();
                    BroadcastSender.sendVideoLockUpdate();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }),true);
    }

}
