/*
 * Hosts a Baidu cyberplayer BVideoView that plays one live or on-demand m3u8 stream, with a
 * tap-toggled control overlay, seek bar, buffering indicator and a share menu. Button clicks and
 * onResume post message 0 to a background HandlerThread, whose WorkerHandler waits on playerLock
 * until playerState is IDLE and then sets the path, seeks to any saved position and starts the
 * player. The player's callbacks set playerState (through playerLock in onCompletion and onError),
 * then post numbered messages to the main-thread UiHandler, which updates the views and the wake
 * lock. For on-demand video, the playback position is saved in preferences under the video URL in
 * onPause, read back before the next start, and reset to 0 on completion.
 */
package com.zenvolio.core.video.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.CollectAddParam;
import com.zenvolio.core.network.restful.api.request.account.CollectAddResponse;
import com.zenvolio.core.video.bean.HttpVideo;
import com.zenvolio.core.view.dialog.ListDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 播放直播或者点播视频，使用m3u8格式
 */

public class M3u8VideoFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener,SeekBar.OnSeekBarChangeListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
		BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {
	/**
	 * Tracks the load cycle that the worker thread waits on: PREPARING is set after start,
	 * PREPARED in onPrepared, and IDLE again only in onCompletion or onError.
	 */
	private enum PlayerState {
		// 播放器初始状态
		PLAYER_IDLE,
		// 播放器准备
		PLAYER_PREPARING,
		// 播放器已经准备
		PLAYER_PREPARED
	}

	/**
	 * Created in onCreateView; acquired when message 113 arrives after prepare, and released on
	 * error, completion or onDestroyView.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Duration read once in onPrepared and shown as the total time on each message 119 tick.
	 */
	private int durationMs;
	/**
	 * Position in milliseconds kept in preferences under videoUrl; a value of 0 or less means
	 * start from the beginning.
	 */
	private int savedPosition;
	/**
	 * Fires message 119 once a second for on-demand video; replaced in onPrepared and cancelled in
	 * onDestroyView.
	 */
	private Timer progressTimer;

	/**
	 * Runs player start requests (message 0) on workerThread so that waiting on playerLock does
	 * not block the main thread.
	 */
	private WorkerHandler workerHandler;
	private HandlerThread workerThread;
	/**
	 * Created in onCreateView on the main thread, so every view update from the player callbacks
	 * and the timer goes through it.
	 */
	private UiHandler uiHandler;

	private TextView goBackView;
	private TextView titleView;
	private TextView seekTimeView;
	private TextView totalTimeView;
	private TextView completeTextView;
	private TextView cacheTextView;

	private BVideoView player;

	private SeekBar seekBar;

	private LinearLayout seekTimeLayout;
	private LinearLayout controllerLayout;

	private View topControl;
	private View shadowView;

	private ImageView coverView;
	private ImageView pauseButton;
	private ImageView changeScreenButton;
	private ImageView startPlayButton;
	private ImageView shareButton;

	private RelativeLayout cacheLayout;
	private ProgressBar cacheProgressBar;
	private RelativeLayout videoHolderView;

	/**
	 * Cached in initViews; setPortrait sizes the video area to three quarters of this height.
	 */
	private int screenHeight;

	/**
	 * Last layout params given to the video holder; onClick compares its height with MATCH_PARENT
	 * to decide whether to switch to full screen or back to portrait.
	 */
	private RelativeLayout.LayoutParams holderLayoutParams;

	// 加载播放器的线程锁
	private final Object playerLock = new Object();

	// 当前播放器
	private PlayerState playerState = PlayerState.PLAYER_IDLE;

	/**
	 * Read from the fragment arguments in onCreateView; when it is null, videoUrl stays empty and
	 * neither start path posts message 0.
	 */
	private HttpVideo httpVideo;
	// 是否在全屏下播放
	private boolean fullScreen;
	// 是否记住上次播放的位置，从而续播
	private boolean rememberProgress = true;

	/**
	 * When true, onResume simulates a tap on the start button if playback is not already under
	 * way.
	 */
	private boolean autoPlay;// 是否自动播放

	private boolean goBackVisible = true;
	private boolean titleVisible = true;
	private boolean changeScreenVisible = true;
	/**
	 * Hides the share button in initViews and keeps showControls from making it visible again.
	 */
	private boolean shareHidden;// 是否隐藏分享按钮

	/**
	 * Stores only the on-demand URL, cover and an empty title in the HttpVideo argument, so the
	 * player uses the VOD URL unless HttpVideo.isLive() returns true. When isVideoPager is false,
	 * the title, back button and screen-toggle button are hidden. The other flags and the cover
	 * bitmap are assigned directly on the new instance rather than put into the Bundle.
	 */
	public static M3u8VideoFragment newInstance(String videoUrl, String cover,
												boolean isVideoPager, boolean rememberPosition, Bitmap coverBitmap,
												boolean autoPlay, boolean fullscreen, long videoLength,
												boolean shareHidden) {
		M3u8VideoFragment f = new M3u8VideoFragment();
		Bundle args = new Bundle();
		HttpVideo httpVideo = new HttpVideo();
		httpVideo.setVodM3u8(videoUrl);
		httpVideo.setCover(cover);
		httpVideo.setTitle("");
		args.putSerializable("video_obj", httpVideo);
		args.putLong("video_length", videoLength);
		f.setArguments(args);
		if(!isVideoPager){
			f.setTitleVisible(false);
			f.setGoBackVisible(false);
			f.setChangeScreenVisible(false);
		}
		f.fullScreen = fullscreen;
		f.rememberProgress = rememberPosition;
		f.coverBitmapRef = new WeakReference<>(coverBitmap);
		f.autoPlay = autoPlay;
		f.shareHidden = shareHidden;
		return f;
	}

	/**
	 * Live streams have no seek bar, never save or restore a position, and get no progress timer.
	 */
	private boolean isLive;// 是否是直播
	private long videoLength;
	private String videoUrl;
	private boolean isPaused;
	/**
	 * True until the worker thread starts playback and again after completion; while true, the
	 * pause button restarts playback instead of toggling pause, and hideControls does nothing.
	 */
	private boolean isStopped = true;
	/**
	 * Weak reference, so the cover bitmap is shown only if it has not been collected and no cover
	 * URL is set.
	 */
	private WeakReference<Bitmap> coverBitmapRef;

	/**
	 * Looks up the views, creates the BVideoView at runtime and adds it to the holder, wires this
	 * fragment as its listener, then applies the full-screen or portrait layout from fullScreen.
	 */
	private void initViews() {
		screenHeight = ScreenUtils.getScreenHeight();
		videoHolderView = (RelativeLayout) rootView
				.findViewById(ResourceIds.Id.video_holder_view);
		coverView = (ImageView) rootView.findViewById(ResourceIds.Id.cover);

		player = new BVideoView(getActivity());
		videoHolderView.addView(player);

		shadowView = rootView.findViewById(ResourceIds.Id.image_shadow);
		controllerLayout = (LinearLayout) rootView.findViewById(ResourceIds.Id.video_controller);
		// Consumes every touch on the controller bar so it does not reach the holder's onTouch and
		// toggle the overlay.
		controllerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		seekTimeLayout = (LinearLayout) rootView.findViewById(ResourceIds.Id.seek_time);

		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPlayingBufferCacheListener(this);
		player.setDecodeMode(1);
		// Keeps the last decoded frame on screen instead of blanking the view.
		player.setRetainLastFrame(true);

		videoHolderView.setOnTouchListener(this);

		changeScreenButton = (ImageView) rootView
				.findViewById(ResourceIds.Id.change_screen);
		pauseButton = (ImageView) rootView.findViewById(ResourceIds.Id.pause);
		startPlayButton = (ImageView) rootView.findViewById(ResourceIds.Id.start_play);
		pauseButton.setOnClickListener(this);
		startPlayButton.setOnClickListener(this);
		changeScreenButton.setOnClickListener(this);

		titleView = (TextView) rootView.findViewById(ResourceIds.Id.live_video_title);
		seekTimeView = (TextView) rootView.findViewById(ResourceIds.Id.watch_time);
		totalTimeView = (TextView) rootView.findViewById(ResourceIds.Id.video_time);
		completeTextView = (TextView) rootView.findViewById(ResourceIds.Id.video_complete_tv);

		goBackView = (TextView) rootView.findViewById(ResourceIds.Id.tv_go_back);
		topControl = rootView.findViewById(ResourceIds.Id.top_control);
		goBackView.setOnClickListener(this);

		seekBar = (SeekBar) rootView.findViewById(ResourceIds.Id.sb);
		seekBar.setOnSeekBarChangeListener(this);

		shareButton = (ImageView) rootView.findViewById(ResourceIds.Id.video_share);
		if(shareHidden){
			shareButton.setVisibility(View.GONE);
		}else{
			shareButton.setOnClickListener(this);
		}

		cacheLayout = (RelativeLayout) rootView.findViewById(ResourceIds.Id.rl_cache);
		cacheTextView = (TextView) rootView.findViewById(ResourceIds.Id.tv_cache);
		cacheProgressBar = (ProgressBar) rootView.findViewById(ResourceIds.Id.pb_cache);

		// In full screen the toggle button is hidden, and the seek-time row gets an 8 dp right
		// margin to fill the space it leaves.
		if (fullScreen) {
			setFullScreen();
			changeScreenButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams p=(LinearLayout.LayoutParams) seekTimeLayout
					.getLayoutParams();
			p.rightMargin=ScreenUtils.dpToPx(8.0F);
			seekTimeLayout.setLayoutParams(p);
		} else {
			setPortrait();
		}

	}

	/**
	 * Sends a collect request of API type 4 whose content is a JSON object with videoUrl,
	 * videoImageUrl and videoLength as strings; the video key doubles as the unique key. On a
	 * successful response it broadcasts a profile update and shows a toast.
	 */
	private void collectVideo(String videoOssKey,String picOssKey,int videoLength){
		CollectAddParam addParam = new CollectAddParam(BaseApplication.getAccessToken());
		addParam.setApiType(4);
		Map<String,String> content = new HashMap<>();
		content.put("videoUrl", videoOssKey);
		content.put("videoImageUrl", picOssKey);
		content.put("videoLength", videoLength + "");
		addParam.setApiCollectContent(new JSONObject(content).toString());
		// The creator id comes from the user role for the host activity's interest id.
		addParam.setApiCollectCreatorId(BaseApplication.getUserRole(activity.getInterestId()).getId());
		addParam.setApiUniqKey(videoOssKey);

		sendRequest(new ApiRequest(addParam, new MyResponseListener<CollectAddResponse>(getActivity()) {
			public void handleCollectResponse(CollectAddResponse collectAddResponse) {
				super.onResponse(collectAddResponse);
				if (collectAddResponse.isSuccess()) {
					BroadcastSender.sendProfileUpdate();
					CommonUtils.showToast(getActivity(),"已保存到我的收藏");
				}
			}

			@Override
			public void onResponse(CollectAddResponse response) {
				handleCollectResponse(response);
			}
		}, new MyResponseErrorListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);

			}
		}));
	}

	/**
	 * Opens the conversation picker with type 9 and passes the cover, video URL and length as
	 * extras.
	 */
	private void shareVideoToFriend(String videoImageKey,String videoUrlKey,long videoLength){
		Intent shareIntent = new Intent(getActivity(),ConversationChooseActivity.class);
		shareIntent.putExtra("type", 9);
		shareIntent.putExtra("imageUrl",videoImageKey);
		shareIntent.putExtra("video_url",videoUrlKey);
		shareIntent.putExtra("video_length",videoLength);

		startActivity(shareIntent);
	}

	private void showControls() {
		topControl.setVisibility(View.VISIBLE);
		controllerLayout.setVisibility(View.VISIBLE);
		if(!shareHidden){
			shareButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves the overlay up while the start button is visible or playback is stopped, so the user
	 * can still reach the play controls.
	 */
	private void hideControls() {
		if (startPlayButton.getVisibility() == View.VISIBLE
				|| this.isStopped) {
			return;
		}
		topControl.setVisibility(View.GONE);
		controllerLayout.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
	}

	/**
	 * Builds a list dialog with up to three entries; the friend-share entry is added only for http
	 * URLs, and the feed entry only when FunctionConfig does not forbid feed sharing for the
	 * current interest id.
	 */
	private void showShareDialog(){
		final ListDialog dialog=new  ListDialog().create(getActivity());

		if(httpVideo!=null) {
			if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
				dialog.addItem("发送给朋友", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareVideoToFriend(
								httpVideo.getCover(),
								httpVideo.getVodM3u8(),
								videoLength);
						dialog.dismiss();
					}
				});
			}
			dialog.addItem("收藏",new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The length is cast to int for the collect request; the friend-share path
					// passes it as a long.
					collectVideo(videoUrl,httpVideo.getCover(),(int) videoLength);
					dialog.dismiss();
				}
			});
			if(!FunctionConfig.isForbiddenFeedShare(activity.getInterestId())) {
				dialog.addItem("分享到动态",new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),		FeedPublishActivity.class);
						intent.putExtra("url", videoUrl);
						intent.putExtra("imageUrl", httpVideo.getCover());
						intent.putExtra("时长", httpVideo.getPlayTimes());
						intent.putExtra("from", "from_video_pager");
						startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Safe to call before the first timer exists; a cancelled Timer cannot be reused, so
	 * onPrepared always creates a new one afterwards.
	 */
	private void cancelProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	/**
	 * Only the holder gets MATCH_PARENT; the cover and shadow keep their last params. The
	 * orientation is then handed to the sensor.
	 */
	private void setFullScreen() {
		CommonUtils.hideSoftKeyboard(getActivity());
		holderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoHolderView.setLayoutParams(holderLayoutParams);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Example: on a 1920 px tall screen the holder, cover and shadow all become 1440 px tall (1920
	 * * 0.75), and the activity is locked to portrait.
	 */
	private void setPortrait() {
		CommonUtils.hideSoftKeyboard(getActivity());
		holderLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.75));
		videoHolderView.setLayoutParams(holderLayoutParams);
		coverView.setLayoutParams(holderLayoutParams);
		shadowView.setLayoutParams(holderLayoutParams);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}

	public void setGoBackVisible(boolean goBackVisible) {
		this.goBackVisible = goBackVisible;
	}

	public void setChangeScreenVisible(boolean changeScreenVisible) {
		this.changeScreenVisible = changeScreenVisible;
	}

	/**
	 * Runs on workerThread's looper, so playerLock.wait() here blocks only the worker thread.
	 */
	class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// If a previous load is still PREPARING or PREPARED, the thread waits until
					// onCompletion or onError sets IDLE and calls notify; an interrupt is only
					// logged and the start goes ahead.
					synchronized (playerLock) {
						if (playerState != PlayerState.PLAYER_IDLE) {
							try {
								playerLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Cleared before the path is set, so the pause button toggles pause from now
					// on.
					isStopped = false;
					player.setVideoPath(videoUrl);
					// The saved position is read and the seek is issued before start, so on-demand
					// playback resumes where onPause left it; a saved 0 plays from the beginning.
					if (!isLive && rememberProgress) {
						savedPosition = PrefsUtil.getInt2(videoUrl, 0);
						if (savedPosition > 0)
							player.seekTo(savedPosition);
					}
					player.showCacheInfo(true);
					player.start();
					// Set only after start() returns; onPrepared then moves it to PREPARED.
					playerState = PlayerState.PLAYER_PREPARING;
					break;
			}

		}
	}

	/**
	 * Has no explicit looper, so it binds to the thread that constructs it, which is the main
	 * thread in onCreateView.
	 */
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Posted after prepare and 4 seconds after a touch ends, to hide the overlay.
				case 112:
					hideControls();
					break;
				// Prepare finished: shows the pause icon and keeps the screen on.
				case 113:
					pauseButton
							.setImageResource(ResourceIds.DrawableRes2.video_play_btn_pause);
					if (wakeLock != null && wakeLock.isHeld() == false) {
						wakeLock.acquire();
					}
					break;
				// Error message choice: a non-http URL gets a fixed text; an http URL with no
				// network gets the offline text; with network, status 0 means the video has not
				// started, so the cover and start button come back and the handler breaks before
				// the wake-lock step; any other status gets the load-error text.
				case 115:
					String msgText ;
					if(videoUrl.startsWith("http")){
						if(NetworkUtils.isConnected()){
							if(httpVideo.getStatus()!=null
									&&(httpVideo.getStatus()==0)){
								String string = getString(ResourceIds.StringRes.video_not_start);
								Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
								coverView.setVisibility(View.VISIBLE);
								startPlayButton.setVisibility(View.VISIBLE);
								shadowView.setVisibility(View.VISIBLE);
								break;
							}else{
								msgText = getString(ResourceIds.StringRes.load_data_error);
							}
						}else {
							msgText = getString(ResourceIds.StringRes.network_not_connect);
						}
					}else{
						msgText = "视频加载失败";
					}
					Toast.makeText(getActivity(),msgText, Toast.LENGTH_SHORT).show();
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
					break;
				// Progress tick: the seek bar's max and position are both in milliseconds from the
				// player, so progress maps directly to a seek position.
				case 119:
					seekBar.setMax(player.getDuration());
					Log.e("VideoTime",""+player.getDuration());
					seekBar.setProgress(player.getCurrentPosition());
					seekTimeView.setText(TimeUtils
							.formatDuration(player.getCurrentPosition()));
					totalTimeView.setText(TimeUtils.formatDuration(durationMs));
					break;
				// Completion: while live with no network only a toast is shown. Otherwise, unless
				// the fragment is paused, on-demand video shows the completion text and the play
				// icon and resets the saved position to 0, while live shows its own completion
				// text; both then mark the player stopped and show the overlay.
				case 221:
					if (isLive && !NetworkUtils.isConnected()) {
						Toast.makeText(
								getActivity(),
								getString(ResourceIds.StringRes.network_not_connect),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!isPaused) {
							if (!isLive) {
								completeTextView.setText(ResourceIds.StringRes.video_play_complete);
								pauseButton.setImageResource(ResourceIds.DrawableRes2.video_play_btn_play2);
								if (rememberProgress)
									PrefsUtil.putInt3(videoUrl, 0);// 回到起点
							} else {
								completeTextView
										.setText(ResourceIds.StringRes.live_video_play_complete);
								completeTextView.setVisibility(View.VISIBLE);
							}
							isStopped = true;
							showControls();
						}
						cacheLayout.setVisibility(View.GONE);
					}
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
					break;

				// The buffering percent arrives boxed in msg.obj from onPlayingBufferCache.
				case 223:
					Integer percent = (Integer) msg.obj;
					cacheProgressBar.setProgress(percent);
					cacheTextView.setText(percent + "%");
					break;
				// 701 and 702 reuse the player's buffering start and end info codes.
				case 701:
					cacheLayout.setVisibility(View.VISIBLE);
					break;
				case 702:
					cacheLayout.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Dispatches by view id: screen toggle, back (finishes the activity), pause/play, share, and
	 * the centre start button.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.Id.change_screen) {
			// Full screen is detected by the holder height being MATCH_PARENT.
			if (holderLayoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
				setFullScreen();
			} else {
				setPortrait();
			}
		} else if (id == ResourceIds.Id.tv_go_back) {
			getActivity().finish();
		} else if (id == ResourceIds.Id.pause) {
			// After completion or before the first start, the pause button queues a fresh start on
			// the worker thread instead of resuming.
			if (isStopped) {
				workerHandler.sendEmptyMessage(0);
			} else {
				if (player.isPlaying()) {
					player.pause();
					pauseButton
							.setImageResource(ResourceIds.DrawableRes2.video_play_btn_play2);
				} else {
					player.resume();
					pauseButton
							.setImageResource(ResourceIds.DrawableRes2.video_play_btn_pause);
				}
			}
		}else if(id == ResourceIds.Id.video_share){
			showShareDialog();
			// 点击界面开始播放
		} else if (id == ResourceIds.Id.start_play) {
			// The overlay on the cover is hidden even when there is no URL to play.
			if (!TextUtils.isEmpty(videoUrl)) {
				workerHandler.sendEmptyMessage(0);
			}
			startPlayButton.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCompletion() {
		synchronized (playerLock) {
			playerState = PlayerState.PLAYER_IDLE;
			playerLock.notify();
		}
		// Return to IDLE under the lock before notifying, so a start request queued behind the
		// wait can proceed.
		uiHandler.sendEmptyMessage(221);
	}

	/**
	 * Inflates the layout, creates the wake lock, builds the views, then starts the worker thread
	 * before reading the arguments. The worker thread must exist before onResume can post message
	 * 0. For a live stream videoUrl comes from the index m3u8, otherwise from the VOD m3u8.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.rootView = layoutInflater.inflate(ResourceIds.LayoutRes.fragment_video_m3u8, container, false);
		wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LiveVideoActivity");

		BVideoView.setAKSK("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");

		initViews();

		workerThread = new HandlerThread("Event", Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
		workerHandler = new WorkerHandler(workerThread.getLooper());
		uiHandler = new UiHandler();

		httpVideo = (HttpVideo) getArguments().getSerializable("video_obj");

		videoLength = getArguments().getLong("video_length");
		if (httpVideo != null) {
			isLive = httpVideo.isLive();
			videoUrl = isLive ? httpVideo.getIndexM3u8()
					: httpVideo.getVodM3u8();

			// The mobile-data warning is shown only for http URLs, not local paths.
			if (!NetworkUtils.isWifi() && videoUrl.startsWith("http")) {
				Toast.makeText(getActivity(),
						"当前为非Wifi网络，播放将产生大量流量，建议改用Wifi网络",
			Toast.LENGTH_LONG).show();
			}

			if (isLive) {
				seekTimeLayout.setVisibility(View.INVISIBLE);
			} else {
				seekTimeLayout.setVisibility(View.VISIBLE);
				controllerLayout.setBackgroundColor(getActivity()
						.getResources()
						.getColor(ResourceIds.ColorRes2.video_controller_bg));
			}

			coverView.setVisibility(View.VISIBLE);
			startPlayButton.setVisibility(View.VISIBLE);
			// A cover URL loaded through Glide takes priority over the passed-in bitmap.
			if (!TextUtils.isEmpty(httpVideo.getCover())) {
				Glide.with(getActivity()).load(httpVideo.getCover())
						.centerCrop()
						.into(coverView);
			} else if (coverBitmapRef != null && coverBitmapRef.get() != null) {
				try {
					coverView
							.setImageBitmap(coverBitmapRef.get());
				} catch (Exception e) {
				}
			}
			titleView.setText(httpVideo.getTitle());
		}

		// Same margin adjustment as full screen in initViews: hiding the toggle button moves the
		// seek-time row 8 dp from the edge.
		if(!changeScreenVisible){
			changeScreenButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams p=(LinearLayout.LayoutParams) seekTimeLayout
					.getLayoutParams();
			p.rightMargin=ScreenUtils.dpToPx(8.0F);
			seekTimeLayout
					.setLayoutParams(p);
		}

		if (!goBackVisible) {
			goBackView.setVisibility(View.GONE);
		}

		if (!titleVisible) {
			titleView.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Drops the pending UI messages and any queued start, then stops the worker looper. Messages
	 * 701 and 702 are not among those removed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		uiHandler.removeMessages(112);
		uiHandler.removeMessages(113);
		uiHandler.removeMessages(115);
		uiHandler.removeMessages(119);
		uiHandler.removeMessages(221);
		uiHandler.removeMessages(223);
		workerHandler.removeMessages(0);
		workerThread.quit();

		cancelProgressTimer();

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Returns the state to IDLE and wakes a waiting start request, just as completion does, then
	 * posts the error message.
	 */
	@Override
	public boolean onError(int what, int extra) {
		synchronized (playerLock) {
			playerState = PlayerState.PLAYER_IDLE;
			playerLock.notify();
		}
		uiHandler.sendEmptyMessage(115);
		// Returning true tells the player the error was handled.
		return true;
	}

	/**
	 * Every info code other than 701 is forwarded as 702, so any other event hides the buffering
	 * indicator. Returning false leaves the player's own handling in place.
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case 701:// 缓冲开始
			uiHandler.sendEmptyMessage(701);
			break;
		case 702:// 缓冲结束
			uiHandler.sendEmptyMessage(702);
			break;
		default:
			uiHandler.sendEmptyMessage(702);
			break;
		}
		return false;
	}

	/**
	 * Saves the on-demand position before stopping, so the next start request seeks back to it;
	 * playback is stopped only once prepared.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.isPaused = true;
		if (!isLive && !TextUtils.isEmpty(videoUrl) && rememberProgress) {
			savedPosition = player.getCurrentPosition();
			PrefsUtil.putInt3(videoUrl, savedPosition);
		}

		if (playerState == PlayerState.PLAYER_PREPARED) {
			player.stopPlayback();
		}
	}

	/**
	 * Called by the player, so the percent is forwarded through uiHandler instead of touching
	 * views here.
	 */
	@Override
	public void onPlayingBufferCache(int percent) {
		Message msg = uiHandler.obtainMessage();
		msg.obj = percent;
		msg.what = 223;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Sets PREPARED without taking playerLock. It hides the overlay, switches the pause icon and
	 * takes the wake lock through messages, and for on-demand video replaces the progress timer
	 * with a new one that ticks at once and then every second.
	 */
	@Override
	public void onPrepared() {
		playerState = PlayerState.PLAYER_PREPARED;
		uiHandler.sendEmptyMessage(112);
		uiHandler.sendEmptyMessage(113);
		if (!isLive) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(119);
				}
			};
			// 启动计时器
			cancelProgressTimer();
			progressTimer = new Timer();
			progressTimer.schedule(task, 0, 1000);
		}
		player.showCacheInfo(false);
		// Read once here; message 119 shows this value as the total time.
		durationMs = player.getDuration();
	}

	/**
	 * Only user drags seek, so the timer's own setProgress calls in message 119 do not loop back
	 * into seekTo.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			seekTimeView.setText(TimeUtils.formatDuration(progress));
			player.seekTo(seekBar.getProgress());
		}
	}

	/**
	 * If playback was under way before pausing (isStopped false), a new start request restarts it
	 * from the saved position; otherwise, with autoPlay, a simulated start-button click begins
	 * playback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.isPaused = false;
		if (!TextUtils.isEmpty(videoUrl) && !isStopped) {
			workerHandler.sendEmptyMessage(0);
		} else if (!TextUtils.isEmpty(videoUrl) && autoPlay) {
			startPlayButton.performClick();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * A press toggles the overlay and cancels any pending auto-hide; the release schedules message
	 * 112 to hide it after 4000 ms. Only ACTION_DOWN is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			uiHandler.removeMessages(112);
			if (topControl.getVisibility() == View.GONE) {
				showControls();
			} else {
				hideControls();
			}
			CommonUtils.hideSoftKeyboard(getActivity());
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			uiHandler.sendEmptyMessageDelayed(112, 4000);
		}

		return false;
	}

}
