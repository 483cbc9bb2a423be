/*
 * Full-screen video player that runs in one of two modes, chosen by the "extra_no_control" extra.
 * The bare mode plays a URI or local path with no controls and closes through the touch,
 * completion and error listeners. The controlled mode has top and bottom panels, a seek bar and a
 * menu. In that mode onResume turns a remote url into a local file, downloading it when no copy
 * exists, and plays it once the file is in place. progressHandler refreshes the seek bar and time
 * labels by re-posting message 1. The playState field gates the panel animations, and the finished
 * flag lets exitPlayback and the bare-mode listeners finish only once.
 */
package com.zenvolio.core.video.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.launch.ActivityLauncher;
import com.zenvolio.core.network.transfer.DownloadHelper;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.CollectAddParam;
import com.zenvolio.core.network.restful.api.request.account.CollectAddResponse;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.FileUtils;
import com.zenvolio.core.video.CenterCropVideoView;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayerActivity extends TitleBarActivity implements
    SeekBar.OnSeekBarChangeListener {

  private CenterCropVideoView videoView;
  private TextView timeText;
  private SeekBar seekBar;
  private ImageButton playPauseButton;
  private View topPanel;
  private View bottomBar;
  private View touchPanel;
  private TextView currentTimeText;
  private View progressPanel;
  private ProgressBar progressBar;
  private TextView progressText;
  private ImageView downloadingBgImage;

  /**
   * True while the user drags the seek bar. updateProgress returns early while it is set, and
   * progressHandler stops re-posting its tick.
   */
  private boolean seeking;
  /**
   * Read from "extra_no_control" in initViews. It selects bare mode, blocks the back button and
   * locks portrait orientation in onResume.
   */
  private boolean noControl;
  /**
   * Set by the first exit path that runs (exitPlayback or a bare-mode touch or error listener), so
   * setResult, the optional main-screen launch and finish happen at most once.
   */
  private boolean finished;
  /**
   * Remote video address from "extra_url". When it starts with "http" the menu offers sharing to a
   * friend, and collecting uses it as the unique key.
   */
  private String url;
  private String thumbUrl;
  /**
   * Local file that backs url, set in onResume or after a download succeeds. Saving prefers
   * localPath, while the error reload prefers this field.
   */
  private String localVideoPath;
  /**
   * Taken from the "video_length" extra with a default of 0, and passed on only by shareToFriend.
   * Collecting and feed sharing read videoView.getDuration() instead.
   */
  private long videoLength;
  private boolean canCollect;
  /**
   * Handle of the running download, cancelled in onPause. It stays null until the progress-panel
   * fade-in that starts the download has ended.
   */
  private HttpHandler<File> downloadHandler;
  /**
   * Path from "extra_local_path". onResume plays it directly only when url is null.
   */
  private String localPath;
  private boolean noClick;
  /**
   * True from the start of a download until it succeeds or fails. While it is set, panel toggles
   * animate only the top panel and leave the bottom bar hidden.
   */
  private boolean downloading;
  /**
   * When true, the collect and feed-share menu items are left out.
   */
  private boolean fromOtherChat;

  @Override
  public void onBackPressed() {
    // In bare mode the back key does nothing, so the screen closes only through the touch,
    // completion or error handlers set up in initViews.
    if (!noControl) {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // video_player_content gets this activity as its click listener only in bare mode, after
    // playback completes without skipping allowed.
    if (id == ResourceIds.Id.video_player_content) {
      exitPlayback();
    } else if (id == ResourceIds.Id.playOrPause) {
      togglePlayback();
    } else if (id == ResourceIds.Id.topLeftBtn) {
      finish();
    } else if (id == ResourceIds.Id.cancel) {
      finish();
    } else if (id == ResourceIds.Id.topRightBtn) {
      // Pauses while the menu is open and records whether the video was playing, so that
      // cancelling the menu can resume it.
      final boolean needResume;
      if (videoView.isPlaying()) {
        progressHandler.removeMessages(1);
        videoView.pause();
        updatePlayIcon();
        needResume = true;
      } else {
        needResume = false;
      }
      final ListDialog listDialog = new ListDialog().create(VideoPlayerActivity.this);
      // This sharing item is added only for http urls, because shareToFriend forwards the url
      // itself.
      if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
        listDialog.addItem("\u53d1\u9001\u7ed9\u670b\u53cb", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            shareToFriend(thumbUrl, url, videoLength);
            listDialog.dismiss();
          }
        });
      }
      listDialog.addItem("\u4fdd\u5b58\u5230\u624b\u673a", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showProgress2();
          // The file name is built from the current time with the pattern "Md-Hmmss", meaning
          // month, day and hour without padding and then two-digit minutes and seconds, plus
          // ".mp4".
          final String videoFileName = new SimpleDateFormat("Md-Hmmss").format(System.currentTimeMillis()) + ".mp4";
          final String destVideoFilePath = FileSaveDir.SAVE_VIDEO + videoFileName;
          CommonUtils.executeTask(new AsyncTask() {

            // Copies localPath when present, otherwise localVideoPath. If neither is set it
            // returns false without copying, and the failure toast is shown.
            protected Boolean copyVideoToFile(Object... params) {
              String sourceFilename;
              if (localPath != null) {
                sourceFilename = localPath;
              }else if (localVideoPath != null) {
                sourceFilename = localVideoPath;
              } else {
                sourceFilename = null;
              }
              return sourceFilename != null && FileUtils.copyFile(sourceFilename, destVideoFilePath);
            }

            @Override
            protected Object doInBackground(Object[] params) {
              return copyVideoToFile(params);
            }

            @Override
            protected void onPostExecute(Object o) {
              // onPostExecute runs on the main thread, so the progress view and the toast are
              // handled there while the copy itself ran in doInBackground.
              onCopyFinished((Boolean) o);
            }

            protected void onCopyFinished(Boolean success) {
              hideProgress();
              if (success) {
                Toast.makeText(VideoPlayerActivity.this, "\u89c6\u9891\u5df2\u4fdd\u5b58\u5230" + FileSaveDir.SAVE_VIDEO, Toast.LENGTH_LONG).show();
                // On success the new file is passed to the media scanner so the system media index
                // can list it.
                CommonUtils.notifyMediaScan(VideoPlayerActivity.this, destVideoFilePath);
              } else {
                Toast.makeText(VideoPlayerActivity.this, "\u4fdd\u5b58\u89c6\u9891\u5931\u8d25", Toast.LENGTH_SHORT).show();
              }
            }
          }, new Object[]{});
          // The dialog closes at once while the copy continues in the background, and
          // setImmersiveUi brings back the full-screen UI.
          listDialog.dismiss();
          setImmersiveUi();
        }
      });
      if (!fromOtherChat && canCollect) {
        listDialog.addItem("\u6536\u85cf", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final String collectVideoUrl = url;
            final String collectVideoImage = thumbUrl;
            // Uses the video view's duration in milliseconds, not the videoLength field.
            final int videoLength = videoView.getDuration();
            addToCollection(collectVideoUrl, collectVideoImage, videoLength);
            listDialog.dismiss();
            setImmersiveUi();
          }
        });
      }
      // Feed sharing is also gated by FunctionConfig for the current interest id.
      if (!fromOtherChat && !FunctionConfig.isForbiddenFeedShare(getInterestId2())) {
        listDialog.addItem("\u5206\u4eab\u5230\u52a8\u6001", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(VideoPlayerActivity.this, FeedPublishActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("imageUrl", thumbUrl);
            intent.putExtra("\u65f6\u957f", videoView.getDuration());
            intent.putExtra("from", "from_video_pager");
            startActivity(intent);
            listDialog.dismiss();
            setImmersiveUi();
          }
        });
      }
      // Only the cancel callback resumes playback, and only when the video was playing before the
      // menu opened.
      listDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (needResume) {
            progressHandler.sendEmptyMessage(1);
            videoView.start();
            updatePlayIcon();
            setImmersiveUi();
          }
        }
      });
    } else if (id == ResourceIds.Id.touchPanel) {
      // Hiding goes Show, then Idle while animating, then Hide when the top panel's animation
      // ends. Taps in Idle fall through both branches and are ignored. Only the top panel's
      // animation updates playState.
      if (playState == PlayState.Show) {
        playState = PlayState.Idle;
        if (!downloading) {
          // Hidden panels are moved out by their own height and faded to alpha 0 rather than set
          // GONE, so the reverse animation can slide them back.
          ObjectAnimator bottomBarSlide = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBar.getHeight());
          ObjectAnimator bottomBarFade = ObjectAnimator.ofFloat(bottomBar, "alpha", 1, 0);
          AnimatorSet bottomBarAnimatorSet = new AnimatorSet();
          bottomBarAnimatorSet.play(bottomBarSlide).with(bottomBarFade);
          bottomBarAnimatorSet.setDuration(400);
          bottomBarAnimatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
          bottomBarAnimatorSet.start();
        }
        ObjectAnimator topPanelSlide = ObjectAnimator.ofFloat(topPanel, "translationY", 0, -topPanel.getHeight());
        ObjectAnimator topPanelFade = ObjectAnimator.ofFloat(topPanel, "alpha", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(topPanelSlide).with(topPanelFade);
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            playState = PlayState.Hide;
          }
        });
        animatorSet.start();
      } else if (playState == PlayState.Hide) {
        playState = PlayState.Idle;
        if (!downloading) {
          // The bar stays INVISIBLE until the posted animation starts, so it does not appear
          // before it slides in. Posting also defers reading getHeight until after the pending
          // layout pass.
          bottomBar.setVisibility(View.INVISIBLE);
          bottomBar.post(new Runnable() {
            @Override
            public void run() {
              ObjectAnimator bottomBarSlide = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getHeight(), 0);
              ObjectAnimator bottomBarFade = ObjectAnimator.ofFloat(bottomBar, "alpha", 0, 1);
              AnimatorSet bottomBarAnimatorSet = new AnimatorSet();
              bottomBarAnimatorSet.play(bottomBarSlide).with(bottomBarFade);
              bottomBarAnimatorSet.setDuration(400);
              bottomBarAnimatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
              bottomBarAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                  bottomBar.setVisibility(View.VISIBLE);
                }
              });
              bottomBarAnimatorSet.start();
            }
          });
        }
        // Same show sequence for the top panel. Its animation end is the only place that returns
        // playState to Show.
        topPanel.setVisibility(View.INVISIBLE);
        topPanel.post(new Runnable() {
          @Override
          public void run() {
            ObjectAnimator topPanelSlide = ObjectAnimator.ofFloat(topPanel, "translationY", -topPanel.getHeight(), 0);
            ObjectAnimator topPanelFade = ObjectAnimator.ofFloat(topPanel, "alpha", 0, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(topPanelSlide).with(topPanelFade);
            animatorSet.setDuration(400);
            animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {

              @Override
              public void onAnimationStart(Animator animation) {
                topPanel.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                playState = PlayState.Show;
              }
            });
            animatorSet.start();
          }
        });
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setContentView must come before initViews, which looks up views and reads
    // the intent extras.
    setRootFitsSystemWindows(false);
    setStatusBarTint(false);
    setContentView(ResourceIds.LayoutRes.activity_video_player);
    // The extras are read before initViews because initViews uses noClick to decide whether the
    // menu button is shown.
    setContentVisible(false);
    canCollect = getIntent().getBooleanExtra("extra_can_collect", false);
    noClick = getIntent().getBooleanExtra("extra_no_click", false);
    initViews();
  }

  @Override
  protected void onDestroy() {
    // Drops any pending progress tick so the handler cannot touch views after the activity is
    // destroyed.
    progressHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Stops the progress ticks and shows the play icon.
    progressHandler.removeMessages(1);
    if (playPauseButton != null) {
      playPauseButton.setImageResource(ResourceIds.DrawableRes2.video_player_play);
    }
    // The download writes to path + "temp" and renames it only on success, so a cancelled download
    // leaves the final path missing and the next onResume starts it again.
    if (downloadHandler != null) {
      downloadHandler.cancel();
    }
    super.onPause();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Handles only drags by the user. Progress is treated as thousandths of the duration, computed
    // in long because the product can exceed the int range on long videos. For example, a 200000
    // ms video at progress 250 seeks to 50000 ms and shows "00:50".
    if (fromUser) {
      long duration = videoView.getDuration();
      long newposition = (duration * progress) / 1000L;
      videoView.seekTo( (int) newposition);
      currentTimeText.setText(formatTime( (int) newposition));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    setImmersiveUi();
    // Bare mode is locked to portrait, while controlled mode follows the system's orientation
    // choice.
    if (noControl) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      if (url != null) {
        // Looks up a local copy in this order: the path CommonHandler has recorded for this server
        // url, then a file under FileSaveDir.VIDEO, and only then starts a download.
        final String outsideLocalPath = CommonHandler.getLocalPathByServerUrl2(
                  url);
        if (outsideLocalPath != null) {
          videoView.setVisibility(View.VISIBLE);
          touchPanel.setVisibility(View.VISIBLE);
          localVideoPath = outsideLocalPath;
          videoView.setVideoPath(localVideoPath);
        } else {
            // The file name is the text after the last '/', so a url ending in "/clip.mp4" maps to
            // FileSaveDir.VIDEO + "clip.mp4". A url with no '/' gives -1 + 1 = 0, so the whole url
            // is used.
            int pos = url.lastIndexOf("/");
            final String insideDownloadedPath = FileSaveDir.VIDEO + url.substring(pos + 1);
          if (new File(insideDownloadedPath).exists()) {
            videoView.setVisibility(View.VISIBLE);
            touchPanel.setVisibility(View.VISIBLE);
            localVideoPath = insideDownloadedPath;
            videoView.setVideoPath(localVideoPath);
          } else {
            File file = new File(FileSaveDir.VIDEO);
            // Makes sure the download directory exists before the download writes into it.
            if (!file.exists()) {
              file.mkdirs();
            }
            downloading = true;
            downloadingBgImage.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // The download starts only when this 700 ms fade-in ends, which is why downloadHandler
            // is assigned from inside the listener.
            ObjectAnimator animator = ObjectAnimator.ofFloat(progressPanel, "alpha", 0, 1);
            animator.setDuration(700);
            animator.addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                downloadHandler = startDownload(url, insideDownloadedPath);
              }
            });
            animator.start();
            ObjectAnimator progressTextFade = ObjectAnimator.ofFloat(progressText, "alpha", 0, 1);
            progressTextFade.setDuration(700);
            progressTextFade.start();
          }
        }
      } else if (localPath != null) {
        // A local-only video has no menu, so the menu button is hidden.
        findViewById(ResourceIds.Id.topRightBtn).setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        touchPanel.setVisibility(View.VISIBLE);
        videoView.setVideoPath(localPath);
      }
    }
  }

  private void initViews() {
    if (getIntent().getExtras().containsKey("extra_is_from_other_chat_world")) {
      fromOtherChat = getIntent().getBooleanExtra("extra_is_from_other_chat_world",
                                                  false);
    }
    url = getIntent().getStringExtra("extra_url");
    final String uri = getIntent().getStringExtra("extra_uri");
    localPath = getIntent().getStringExtra("extra_local_path");
    thumbUrl = getIntent().getStringExtra("extra_thumb_url");
    videoLength = getIntent().getLongExtra("video_length", 0);
    topPanel = findViewById(ResourceIds.Id.topPanel);
    bottomBar = findViewById(ResourceIds.Id.bottomBar);
    touchPanel = findViewById(ResourceIds.Id.touchPanel);
    noControl = getIntent().getBooleanExtra("extra_no_control", false);
    videoView = (CenterCropVideoView) findViewById(ResourceIds.Id.videoView);

    // Playback starts as soon as the video is prepared. Bare mode sizes the video to the content
    // container, and controlled mode shows the pause icon and starts the progress ticks.
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        if (noControl) {
          View videoPlayerContent = findViewById(ResourceIds.Id.video_player_content);
          videoView.adjustVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), videoPlayerContent.getWidth(), videoPlayerContent.getHeight());
        } else {
          playPauseButton.setImageResource(ResourceIds.DrawableRes2.video_player_pause);
          progressHandler.sendEmptyMessage(1);
        }
      }
    });
    if (noControl) {
      topPanel.setVisibility(View.GONE);
      bottomBar.setVisibility(View.GONE);
      // With "extra_can_skip", lifting a finger on the video ends playback. The listener returns
      // true for every event, so the video view never handles touches itself.
      if (getIntent().getBooleanExtra("extra_can_skip", false)) {
        videoView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_UP:
                if (!finished) {
                  finished = true;
                  videoView.pause();
                  setResult(RESULT_OK);
                  // "extra_after_to_main" launches the ActivityLauncher intent before this screen
                  // finishes, in every exit path here.
                  if (getIntent().getBooleanExtra("extra_after_to_main",
                                                  false)) {
                    Intent intent = ActivityLauncher.createIntent(
                        VideoPlayerActivity.this);
                    startActivity(intent);
                  }
                  finish();
                }
                break;
            }
            return true;
          }
        });
      }
      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          // Without skipping, completion shows the ivCenter view and makes the content tappable,
          // and onClick then calls exitPlayback.
          if (!getIntent().getBooleanExtra("extra_can_skip", false)) {
            findViewById(ResourceIds.Id.ivCenter).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.Id.video_player_content).setOnClickListener(VideoPlayerActivity.this);
          } else {
            exitPlayback();
          }
        }
      });
      // Returning true marks the error as handled. Under the MediaPlayer contract this means the
      // completion listener is not also called.
      videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          if (!finished) {
            finished = true;
            setResult(RESULT_OK);
            if (getIntent().getBooleanExtra("extra_after_to_main", false)) {
              Intent intent = ActivityLauncher.createIntent(
                  VideoPlayerActivity.this);
              startActivity(intent);
            }
            finish();
          }
          return true;
        }
      });
      videoView.setVisibility(View.VISIBLE);
      // A URI extra takes precedence over the local path.
      if (uri != null) {
        videoView.setVideoURI(Uri.parse(uri));
      } else {
        videoView.setVideoPath(localPath);
      }
    } else {
      // On the first error the video is reloaded once from localVideoPath, or from localPath when
      // only that was given. Clearing the prepared listener means
      // the reloaded video waits for the play button instead of starting by itself.
      videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        // Kept per listener instance, so this player reloads at most once.
        private boolean reloaded;

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
          progressHandler.removeMessages(1);
          updatePlayIcon();
          String reloadPath = localVideoPath != null ? localVideoPath : localPath;
          if (!reloaded && reloadPath != null) {
            reloaded = true;
            videoView.setOnPreparedListener(null);
            videoView.setVideoPath(reloadPath);
          }
          return true;
        }
      });

      timeText = (TextView) findViewById(ResourceIds.Id.time);
      seekBar = (SeekBar) findViewById(ResourceIds.Id.seekBar);
      currentTimeText = (TextView) findViewById(ResourceIds.Id.currentTime);
      progressBar = (ProgressBar) findViewById(ResourceIds.Id.progressBar);
      playPauseButton = (ImageButton) findViewById(ResourceIds.Id.playOrPause);
      progressPanel = findViewById(ResourceIds.Id.progressPanel);
      progressText = (TextView) findViewById(ResourceIds.Id.progressTv);
      TextView cancel = (TextView) findViewById(ResourceIds.Id.topLeftBtn);
      downloadingBgImage = (ImageView) findViewById(ResourceIds.Id.downloadingBgImg);
      ImageView share = (ImageView) findViewById(ResourceIds.Id.topRightBtn);
      // Both panels start INVISIBLE to match the initial playState of Hide, so the first tap runs
      // the show branch in onClick.
      topPanel.setVisibility(View.INVISIBLE);
      bottomBar.setVisibility(View.INVISIBLE);
      playPauseButton.setOnClickListener(this);
      seekBar.setOnSeekBarChangeListener(this);
      findViewById(ResourceIds.Id.cancel).setOnClickListener(this);
      cancel.setOnClickListener(this);
      // With "extra_no_click" the menu button is hidden and never gets a click listener.
      if (!noClick) {
        share.setOnClickListener(this);
      } else {
        share.setVisibility(View.GONE);
      }
      touchPanel.setOnClickListener(this);
      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // When playback ends with the panels hidden, they slide back in using the same sequence
          // as the touch handler. If they are already shown, or an animation is running, nothing
          // changes.
          if (playState == PlayState.Hide) {
            playState = PlayState.Idle;
            if (!downloading) {
              bottomBar.setVisibility(View.INVISIBLE);
              bottomBar.post(new Runnable() {
                @Override
                public void run() {
                  ObjectAnimator bottomBarSlide = ObjectAnimator.ofFloat(
                      bottomBar, "translationY",
                      bottomBar.getHeight(), 0);
                  ObjectAnimator bottomBarFade = ObjectAnimator.ofFloat(
                      bottomBar, "alpha", 0, 1);
                  AnimatorSet bottomBarAnimatorSet = new AnimatorSet();
                  bottomBarAnimatorSet.play(bottomBarSlide).with(bottomBarFade);
                  bottomBarAnimatorSet.setDuration(400);
                  bottomBarAnimatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                  bottomBarAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                      bottomBar.setVisibility(View.VISIBLE);
                    }
                  });
                  bottomBarAnimatorSet.start();
                }
              });
            }
            topPanel.setVisibility(View.INVISIBLE);
            topPanel.post(new Runnable() {
              @Override
              public void run() {
                ObjectAnimator topPanelSlide = ObjectAnimator.ofFloat(
                    topPanel, "translationY",
                    -topPanel.getHeight(), 0);
                ObjectAnimator topPanelFade = ObjectAnimator.ofFloat(
                    topPanel, "alpha", 0, 1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(topPanelSlide).with(topPanelFade);
                animatorSet.setDuration(400);
                animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {

                  @Override
                  public void onAnimationStart(Animator animation) {
                    topPanel.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    playState = PlayState.Show;
                  }
                });
                animatorSet.start();
              }
            });
          }
        }
      });
    }
  }

  private void addToCollection(final String collectVideoUrl, final String collectVideoImage, int videoLength) {
    // Collects the video through the API. The content is a JSON object of three strings, with the
    // length sent as milliseconds in text (15320 becomes "15320"), and the url also serves as the
    // unique key.
    CollectAddParam request = new CollectAddParam(BaseApplication.getAccessToken());
    request.setApiType(4);
    Map map = new HashMap();
    map.put("videoUrl", collectVideoUrl);
    map.put("videoImageUrl", collectVideoImage);
    map.put("videoLength", videoLength + "");
    request.setApiCollectContent(new JSONObject(map).toString());
    // The creator id is the current user's role for this activity's interest id.
    request.setApiCollectCreatorId(BaseApplication.getCurrentUserRole(
                                       getInterestId2()).getId());
    request.setApiUniqKey(collectVideoUrl);
    sendRequest(new ApiRequest(request, new MyResponseListener(this) {
      @Override
      public void onResponse(Object object) {
        CollectAddResponse response = (CollectAddResponse) object;
        super.onResponse(response);
        // On success it broadcasts a profile update and shows a toast. Errors are left to
        // MyResponseErrorListener's default handling.
        if (response.isSuccess()) {
          BroadcastSender.sendProfileUpdate();
          CommonUtils.showToast(VideoPlayerActivity.this, "\u5df2\u6536\u85cf");
        }
      }
    }, new MyResponseErrorListener(this) {
      @Override
      public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
      }
    }));
  }

  private void shareToFriend(String imageUrl, String videoUrl, long videoLength) {
    // Opens ConversationChooseActivity with the thumbnail, url and length as extras so a
    // conversation can be picked.
    Intent intent = new Intent(this, ConversationChooseActivity.class);
    intent.putExtra("type", 9);
    intent.putExtra("imageUrl", imageUrl);
    intent.putExtra("video_url", videoUrl);
    intent.putExtra("video_length", videoLength);
    startActivity(intent);
  }

  private void exitPlayback() {
    // Guarded by finished, so repeated taps or events produce one result and one finish.
    if (!finished) {
      finished = true;
      setResult(RESULT_OK);
      if (getIntent().getBooleanExtra("extra_after_to_main", false)) {
        Intent intent = ActivityLauncher.createIntent(this);
        startActivity(intent);
      }
      finish();
    }
  }

  private void togglePlayback() {
    // The tick message is removed before pausing and sent before starting, so ticks run only while
    // the video plays. The icon is then read back from the actual player state.
    if (videoView.isPlaying()) {
      progressHandler.removeMessages(1);
      videoView.pause();
    } else {
      progressHandler.sendEmptyMessage(1);
      videoView.start();
    }
    updatePlayIcon();
  }

  private void updatePlayIcon() {
    // The icon follows the player's real state, not the requested action.
    if (videoView.isPlaying()) {
      playPauseButton.setImageResource(ResourceIds.DrawableRes2.video_player_pause);
    } else {
      playPauseButton.setImageResource(ResourceIds.DrawableRes2.video_player_play);
    }
  }

  private int updateProgress() {
    // Returns 0 while dragging so the ticks do not move the seek bar under the user's finger.
    if (seeking) {
      return 0;
    }
    // Position is rounded to the nearest second and duration truncated, then scaled to
    // thousandths. For example, 61700 ms of 184300 ms gives 62 and 184, and 62 * 1000 / 184 = 336.
    // A duration under one second truncates to 0, and the guard keeps progress at 0.
    int position = (videoView.getCurrentPosition() + 500) / 1000;
    int duration = videoView.getDuration() / 1000;
    if (videoView.getDuration() > 0) {
      long pos = duration == 0 ? 0L : position * 1000 / duration;
      seekBar.setProgress( (int) pos);
      updatePlayIcon();
    }
    int percent = videoView.getBufferPercentage();
    // The buffer percentage is scaled to the same thousandths range, so 45% becomes 450.
    seekBar.setSecondaryProgress(percent * 10);
    timeText.setText(formatTime(videoView.getDuration()));
    currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
    return position;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Stops the ticks for the whole drag. onStopTrackingTouch restarts them.
    seeking = true;
    progressHandler.removeMessages(1);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    seeking = false;
    // Refreshes the labels and the icon at once, then restarts the one-second ticks.
    updateProgress();
    updatePlayIcon();
    progressHandler.sendEmptyMessage(1);
  }

  /**
   * Downloads the video to a temporary file, renames it to the given path
   * when complete and starts playing it.
   */
  private HttpHandler<File> startDownload(String url, final String path) {
    // The download goes to the target path with "temp" appended, so an unfinished file never sits
    // at the path onResume checks.
    final String tempFilePath = path + "temp";
    return DownloadHelper.download(url,
                                   tempFilePath,
                                   new RequestCallBack<File>() {

      @Override
      public void onLoading(long total, long current, boolean isUploading) {
        progressBar.setProgress( (int)((float)current / total * 100));
        if(total!=0) {
          // Progress is shown in whole percent, for example 3 MB of 12 MB gives 25 and "25%".
          int percent = (int) (100 * current / total);
          progressBar.setProgress(percent);
          progressText.setText(percent+"%");
        }
      }

      @Override
      public void onFailure(HttpException error,
                     String msg) {
        // Clears downloading and shows a dialog whose only button closes it and finishes the
        // activity.
        downloading = false;
        final TextDialog dialog=new TextDialog().create(
            VideoPlayerActivity.this);
        dialog.setTitle("\u89c6\u9891\u4e0b\u8f7d\u5931\u8d25");
        dialog.addButton("\u786e\u5b9a",new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();
            finish();
          }
        });
      }

      @Override
      public void onSuccess(ResponseInfo<File>responseInfo) {
        downloading = false;
        // Accepts a full (200) or partial-content (206) response. Any other status leaves the temp
        // file and the progress panel as they are.
        if(responseInfo.statusCode==200 || responseInfo.statusCode==206) {
          new File(tempFilePath).renameTo(new File(path));
          ObjectAnimator animator = ObjectAnimator.ofFloat(progressPanel, "alpha", 1, 0);
          animator.setDuration(400);
          animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              progressPanel.setVisibility(View.GONE);
            }
          });
          animator.start();
          ObjectAnimator progressTextFade = ObjectAnimator.ofFloat(progressText, "alpha", 1, 0);
          progressTextFade.setDuration(400);
          progressTextFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              progressText.setVisibility(View.GONE);
            }
          });
          progressTextFade.start();
          videoView.setVisibility(View.VISIBLE);
          touchPanel.setVisibility(View.VISIBLE);
          downloadingBgImage.setVisibility(View.GONE);
          // Recording the path here lets the save menu and the error reload use the downloaded
          // file.
          localVideoPath = path;
          videoView.setVideoPath(localVideoPath);
        }
      }
    });
  }

  // Refreshes the progress display once a second while playing
  private Handler progressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          updateProgress();
          // The tick re-posts itself only while the video plays and no drag is in progress. A
          // pause, a completion or a drag ends the loop until something sends message 1 again.
          if (!seeking && videoView.isPlaying()) {
            sendMessageDelayed(obtainMessage(1), 1000);
          }
          if(!seeking && !videoView.isPlaying()) {
          }
          break;
      }
    }
  };

  // Visibility state of the top and bottom control panels
  private enum PlayState {
    /**
     * Idle means a panel animation is running and taps are ignored.
     */
    Idle,
    /**
     * Show means both panels are on screen.
     */
    Show,
    /**
     * Hide means both panels are moved out and transparent.
     */
    Hide
  }

  /**
   * Starts in Hide to match the INVISIBLE panels set up in initViews.
   */
  private PlayState playState = PlayState.Hide;

  private String formatTime(int timeMs) {
    // Cuts off partial seconds and adds an hours field only when one is needed. For example,
    // 3725000 ms gives "1:02:05" and 65400 ms gives "01:05".
    int totalSeconds = timeMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;
    StringBuilder stringBuilder = new StringBuilder();
    Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
    stringBuilder.setLength(0);
    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
                                        seconds).toString() : formatter.format("%02d:%02d", minutes, seconds)
        .toString();
  }
}
