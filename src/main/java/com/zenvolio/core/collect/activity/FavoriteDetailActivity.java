/*
 * Shows one saved favorite item in detail. onCreate rebuilds a CollectBean from JSON and fills the
 * header with the creator name, avatar and saved time. It then posts a message so messageHandler
 * adds the body view chosen by the bean's type: linked text, a width-fitted image, a voice row or
 * a video thumbnail. Voice taps go through playVoice, which plays a local file or calls
 * downloadVoice and plays once the file arrives. The single MediaPlayer field is replaced on each
 * play and released in onDestroy.
 */
package com.zenvolio.core.collect.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.collect.bean.CollectBean;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.transfer.DownloadHelper;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.TextViewFixTouchConsume.LocalLinkMovementMethod;
import com.zenvolio.core.view.VoiceImageView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

public class FavoriteDetailActivity extends TitleBarActivity {

	private CollectBean collectBean;
	private MediaPlayer mediaPlayer;
	private LinearLayout contentLayout;
	private VoiceImageView voiceImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_detail);
		setTitle2("详情");

		// Every later step reads collectBean, so the caller must put the bean as JSON under the
		// "collect_bean" extra.
		String json = getIntent().getStringExtra("collect_bean");
		collectBean = GsonUtil.gson.fromJson(json, CollectBean.class);

		contentLayout = (LinearLayout) findViewById(R.id.collect_content_v);
		ImageView avatar = (ImageView) findViewById(R.id.collect_avatar);
		TextView time = (TextView) findViewById(R.id.collect_time);
		TextView name = (TextView) findViewById(R.id.collect_name);
		name.setText(collectBean.getCreatorName());
		time.setText("收藏于" + TimeUtils.formatTime(collectBean.getCollectTime()));
		Glide.with(this)
				.load(collectBean.getCreatorHeadImg())
				.placeholder(R.drawable.placeholder_avatar144)
				.transform(new GlideCircleTransform(FavoriteDetailActivity.this))
				.into(avatar);

		// The message content is ignored, since the handler switches on the bean type; the handler
		// belongs to the main thread's looper, so the body is built after onCreate returns.
		messageHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private int[] getScaledImageSize(int imgWidth, int imgHeight){
		// Usable width is the screen width less a 13.33dp margin on each side, and the height
		// keeps the aspect ratio with integer division: a 1000px usable width and a 400x300 image
		// give 1000 x 750. A zero width throws ArithmeticException, which the caller catches.
		int screenWidth = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(13.33f) * 2;
		int width = screenWidth;
		int height = screenWidth * imgHeight / imgWidth;
		return new int[]{width, height};
	}
	
	// Image urls end with ".<width>x<height>"; falls back to match_parent x wrap_content.
	private int[] getImageSizeFromName(String name){
		// Trace: "a.jpg.400x300" ends in "400x300", which splits into 400 and 300 and is scaled;
		// "a.jpg" ends in "jpg", which has no x, so the fallback applies. Non-numeric parts throw
		// and are caught below.
		String []splits = name.split("\\.");
		try {
			if (splits.length > 1) {
				String wxh = splits[splits.length - 1];
				splits = wxh.split("x");
				if (splits.length > 1) {
					int width = Integer.parseInt(splits[0]);
					int height = Integer.parseInt(splits[1]);
					return getScaledImageSize(width, height);
				} else {
					return new int[]{-1, -2};
				}
			} else {
				return new int[]{-1, -2};
			}
		} catch (Exception e){
			return new int[]{-1, -2};
		}
		
	}
	
	private void downloadVoice(final String url) {
		sendRequest(DownloadHelper.download(url, 
    			FileSaveDir.VOICE + TimeUtils.createUniqueName(), 
    			new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(getApplicationContext(), "网络异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Only 200 and 206 (partial content) count as success; any other code ends
						// with nothing played.
						if (responseInfo.statusCode == 200 || responseInfo.statusCode == 206) {
							String localPath = responseInfo.result.getPath();
							// Records the link from server URL to local path, then stores the
							// local path in the bean so the next tap hands playVoice the file path
							// instead of the URL.
							CommonHandler.setupServerUrlLocalPathRelationship2(url, localPath);
							collectBean.setVoiceUrl(localPath);
							playVoice(localPath);
						}
					}
		}));
	}
	
	private void playVoice(String localPath) {
		// The argument may be a server URL or, after a download, a local path; only a looked-up
		// file that exists on disk is played, otherwise it is downloaded first.
		String lPath = CommonHandler.getLocalPathByServerUrl2(localPath);

		if (lPath != null && new File(lPath).exists()) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(new File(lPath).getAbsolutePath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				voiceImage.play();
				// The icon animation starts with playback and stops when the clip ends; on
				// IOException neither happens and the trace is only printed.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						voiceImage.stop();
					}
				});

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			downloadVoice(localPath);
		}
	}
	
	// Builds the content view for the collected item by its type.
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Types 1 to 4 map to text, image, voice and video; any other type leaves the content
			// area empty.
			switch (collectBean.getType()) {
			case 1:
				TextView textView = new EmojiconTextView(getApplicationContext());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_text_size_medium));
		    	textView.setTextColor(getResources().getColor(R.color.black));
		    	Spanned span = SpanUtil.linkify(collectBean.getText(), R.color.blue_link_color);
		    	textView.setMovementMethod(LocalLinkMovementMethod.getInstance());
		        textView.setText(span);
		        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        contentLayout.addView(textView, descLp);
				break;
				
			case 2:
				ImageView imgView = new ImageView(getApplicationContext());
				// The box comes from the size suffix of the image URL, and FIT_XY stretches the
				// loaded bitmap to fill it, so a wrong suffix distorts the picture.
				int size[] = getImageSizeFromName(collectBean.getImageUrl());
				LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(size[0], size[1]);
				imgView.setScaleType(ScaleType.FIT_XY);
				contentLayout.addView(imgView, imgLp);
				Glide.with(FavoriteDetailActivity.this)
						.load(collectBean.getImageUrl())
						.into(imgView);
				imgView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						CommonUtils.previewImages(FavoriteDetailActivity.this, null, new String[]{collectBean.getImageUrl()}, 0, false);
					}
				});
				break;
				
			case 3:
				LinearLayout.LayoutParams voiceLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				View layout = layoutInflater.inflate(R.layout.layout_collect_voice, null);
				TextView voicetime = (TextView) layout.findViewById(R.id.tvVoiceLength);
				// voiceImage is set only here, and playVoice, which animates it, is reached only
				// from this listener or through downloadVoice, so it is set whenever used.
				voiceImage = (VoiceImageView) layout.findViewById(R.id.voice_ivImg);
				voiceImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping while a clip plays stops it; otherwise playback starts from
						// getVoiceUrl, which holds the local path once a download has finished.
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							voiceImage.stop();
						} else {
							playVoice(collectBean.getVoiceUrl());
						}
					}
				});
				int length = collectBean.getVoiceLength();
				// Pads single digits: 7 gives "00:07" and 42 gives "00:42".
				if (length >= 10) {
					voicetime.setText("00:" + length);
				} else {
					voicetime.setText("00:0" + length);
				}
				contentLayout.addView(layout, voiceLp);
				
				break;
			case 4:
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(103), ScreenUtils.dpToPx(58));
				View vLayout = layoutInflater.inflate(R.layout.layout_collect_video, null);
				ImageView iView = (ImageView) vLayout.findViewById(R.id.video_iv);
				Glide.with(FavoriteDetailActivity.this)
						.load(collectBean.getVideoImageUrl())
						.placeholder(R.drawable.placeholder_video)
						.centerCrop()
						.into(iView);
				contentLayout.addView(vLayout, layoutParams);
				
				break;

			default:
				break;
			}
		}
	};
}
