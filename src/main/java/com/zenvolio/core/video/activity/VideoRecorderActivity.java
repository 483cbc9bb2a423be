/*
 * Records video from the camera preview and the microphone and turns them into one MP4 file.
 * onPreviewFrame paces the frames, converts each into a cropped, rotated I420 buffer and queues
 * it. FrameWriterThread appends the frames to numbered .yuv segment files and closes a segment
 * whenever the progress timer asks for one. VideoFinalizeThread encodes each finished segment to
 * H.264 through FFmpeg, joins the segments into an MP4 and adds the AAC track that MediaRecorder
 * wrote. The threads share the recording, writerRunning, hasError and cancelled flags, and each
 * blocking queue uses an empty item as its end marker.
 */
package com.zenvolio.core.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.device.yearclass.YearClass;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.StorageUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.CameraUtils;
import com.zenvolio.core.video.VideoRecordProgressBar;
import com.zenvolio.core.video.YuvConvertUtils;
import com.zenvolio.core.view.RatioTextureView;
import com.zenvolio.core.view.dialog.RotateProgressDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.ffmpeg.FfmpegCommandListener;
import com.zenvolio.ffmpeg.FfmpegCommands;
import com.zenvolio.ffmpeg.FfmpegExecutor;
import com.zenvolio.ffmpeg.FfmpegLoadListener;
import com.zenvolio.exception.ApiException;
import com.zenvolio.exception.ApiResultException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 录音生成aac文件 audio.aac
 * 视频帧分段转成h264后合成mp4文件，再与音频合并
 * 分成两个线程执行：写帧线程和转码线程
 */
public class VideoRecorderActivity extends TitleBarActivity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener,
		View.OnClickListener {
	/**
	 * Filled by detectDeviceYear. It sets the frame rate, and in convertYuvToH264 it sets the hp
	 * flag, which is true only below 2012.
	 */
	private int deviceYear; //设备的年份
	private RatioTextureView textureView;
	private ImageView recordButton;        //录制按钮
	private TextView flashlightButton;     //闪光灯按钮
	private TextView switchCameraButton;   //切换相机按钮
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;//当前是后置还是前置摄像头
	private VideoRecordProgressBar progressBar;//录制进度条
	private boolean flashOn;  //闪光灯已打开
	/**
	 * Progress bar position out of 1200. In the one-minute mode it rises every 50 ms; in the long
	 * mode it starts at 1 and rises once every 3 seconds.
	 */
	private int progressValue;
	private TextView recordTimeText;//录制的时间
	private Camera camera;
	/**
	 * Preview size in sensor orientation. After the 90 degree display rotation, previewWidth runs
	 * along the screen's vertical axis.
	 */
	private int previewWidth, previewHeight;
	private MediaRecorder mediaRecorder;
	private boolean recording;          // 是否正在录制
	private long recordStartTime;       // 开始录制的时刻
	private static final String AUDIO_FILE_PATH = FileSaveDir.SAVE_TEMP_VIDEO_RECORDER + "audio.aac";
	/**
	 * Crop rectangle in preview pixels. cropX is the offset along previewWidth, cropY the offset
	 * along previewHeight, and every converted frame covers cropWidth by cropHeight before
	 * rotation.
	 */
	private int cropX, cropY, cropWidth, cropHeight;
	private boolean started;//是否已经开始录制过
	private PowerManager.WakeLock wakeLock;     //阻止锁屏
	private FinishHandler handler;
	/**
	 * Two NV21-sized buffers handed to the camera for setPreviewCallbackWithBuffer. They are kept
	 * when the camera is reopened and given to the new camera.
	 */
	private ArrayList<byte[]> frameBuffers;// 复用的预览帧缓存
	/**
	 * Carries converted I420 frames from onPreviewFrame to FrameWriterThread. Its capacity is
	 * three seconds of frames, and a zero-length array wakes the writer when recording stops.
	 */
	private ArrayBlockingQueue<byte[]> frameDataQueue;
	/**
	 * H.264 files made so far, in segment order. The finalize thread names each new file from this
	 * list's size and later passes the whole list to the concat step.
	 */
	private ArrayList<String> frameFilePaths;//存储的 .h264 片段
	/**
	 * Paced against expectedFrameCount, which the timer raises as time passes. A frame is captured
	 * only while this count lags behind it, so the stored rate follows frameRate rather than the
	 * camera rate.
	 */
	private int capturedFrameCount; //已捕获的帧数
	private int expectedFrameCount; //期望的帧数
	/**
	 * Frame arrays the writer has already written to file. onPreviewFrame takes the first one as
	 * its next output buffer, so new arrays are allocated only while this is empty.
	 */
	private Vector<byte[]> pendingFrames;
	private File currentFrameFile;
	/**
	 * Open stream for the current .yuv segment. It is replaced each time a segment is closed and
	 * handed over.
	 */
	private FileOutputStream frameOutputStream;
	/**
	 * The progress timer sets this every 2 seconds in the one-minute mode and every 5 seconds in
	 * the long mode. The writer thread clears it when it closes the segment.
	 */
	private boolean needNewSegment;  //是否需要新的编码片段
	/**
	 * frameRate is 8, 10, 12 or 15 frames per second, taken from detectDeviceYear.
	 * frameQueueCapacity is three times that.
	 */
	private int frameRate, frameQueueCapacity;
	/**
	 * Written by the camera, writer, finalize and FFmpeg callback threads. Once set, frame capture
	 * stops, the writer loop ends and the joining and muxing are skipped.
	 */
	private boolean hasError; //发生过错误
	private VideoFinalizeThread finalizeThread;
	/**
	 * True between onStop and onRestart. The finalize thread reads it to choose between opening
	 * the preview at once and deferring it to onResume.
	 */
	private boolean stopped;
	/**
	 * True while FrameWriterThread runs. It keeps the finalize thread looping until the writer has
	 * handed over its last segment.
	 */
	private boolean writerRunning;
	/**
	 * One-based number of the .yuv segment being written. It stays 1 until the first handover,
	 * which is how the code tells whether the finalize thread has been started yet.
	 */
	private int segmentIndex; //编码片段序号
	/**
	 * Recording time in milliseconds, advanced in 5 ms steps by the timer. It drives the shown
	 * time, the frame pacing and the final frame rate.
	 */
	private int recordedMillis; //已录制毫秒数
	private RotateProgressDialog progressDialog;
	private boolean pendingPreview; //从按停止到转码完成等待预览的过程中此Activity已不在前台
	/**
	 * Final MP4 path, built by the finalize thread. It is passed to the preview screen and
	 * returned to the caller.
	 */
	private String outputPath;
	private boolean cancelled; //用户在录制过程中退出Activity
	/**
	 * Carries finished .yuv segment paths from the writer to the finalize thread, with a capacity
	 * of 1000 in long mode and 50 otherwise.
	 */
	private ArrayBlockingQueue<String> frameFilePathQueue;
	private FfmpegExecutor ffmpegExecutor;
	private static final String CONCAT_H264_PATH = FileSaveDir.SAVE_TEMP_VIDEO_RECORDER + "concath264.mp4";
	/**
	 * Set from the extra_capture_long_duration intent extra. It chooses a one-hour limit instead
	 * of one minute, plus a larger storage check and a larger path queue.
	 */
	private boolean longDuration;
	/**
	 * Runs in the background from the first handed-over segment until the file is done. It
	 * converts each segment path it takes, then joins and muxes, then reports back on the UI
	 * thread.
	 */
	private class VideoFinalizeThread extends Thread {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			String inputPath, outputPath;
			// Loops while recording continues, while the writer is still running or while paths
			// remain. The writer's empty-string marker arrives after writerRunning is cleared, so
			// it unblocks the last take and ends the loop.
			do {
				try {
					// 从队列取出一个帧文件路径，队列为空时阻塞
					inputPath = frameFilePathQueue.take();
					if (inputPath.length() != 0) { //空路径是写帧结束的标记
						// Output names follow the list size: the first segment becomes h264_1.h264
						// and the second h264_2.h264, matching the order in which segments were
						// queued.
						outputPath = h264FilePath(frameFilePaths.size() + 1);
						frameFilePaths.add(outputPath);

						convertYuvToH264(inputPath, outputPath);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtil2.logError("VideoRecorderActivity", "frameFilePathsQueue take() InterruptedException");
					hasError = true;
					break;
				}
				// A cancelled recording stops here. onBackPressed has already released the
				// resources and finished the activity.
				if (cancelled) {
					return;
				}
			} while (recording || writerRunning || frameFilePathQueue.size() != 0);
			//h264文件转成mp4,batchFrames提供文件绝对路径
			if (!hasError && !cancelled) {
				String[] batchFrames = new String[frameFilePaths.size()];
				batchFrames = frameFilePaths.toArray(batchFrames);
				// Measured capture rate. For example, 300 frames over 20000 ms gives 300 / 20.0 =
				// 15.0 frames per second, and this rate is handed to the concat command.
				double frameRate = capturedFrameCount / (recordedMillis / 1000.0);
				LogUtil2.logError("VideoRecorderActivity", "recordedMilliseconds " + recordedMillis);
				LogUtil2.logError("VideoRecorderActivity", "frame rate " + frameRate);
				//缓存在temp的保存路径
				concatH264ToMp4(batchFrames, frameRate, CONCAT_H264_PATH);

			}
			//视频录像文件  正式的保存路径
			if (!hasError && !cancelled) {
				// The final file is named from the current month, day, hour, minute and second in
				// the pattern MMddHHmmss and saved under the video folder.
				File file = new File(FileSaveDir.SAVE_VIDEO);
				file.mkdirs();
				SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
				String fileName = sdf.format(System.currentTimeMillis());
				//最后一步
				VideoRecorderActivity.this.outputPath = FileSaveDir.SAVE_VIDEO + fileName + ".mp4";
				//加上音频轨道  正式的视频文件地址
				convertAacMp4ToMp4(AUDIO_FILE_PATH, CONCAT_H264_PATH, VideoRecorderActivity.this.outputPath);
			}

			//剩下的收尾工作(如果用户在录制过程中退出了此Activity，则不做以下工作)
			if (!cancelled) {
				//释放唤醒锁，允许其灭屏
				if (wakeLock != null && wakeLock.isHeld()) {
					// Releases the partial wake lock taken in startRecording once conversion has
					// ended.
					wakeLock.release();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (!hasError) {//转换成功
					// When the activity is in the background the preview is deferred:
					// pendingPreview makes onResume call openPreview instead of reopening the
					// camera.
					if (stopped) {
						//如果此Activity已不在前台，则在其再次进入前台时才进行预览
						pendingPreview = true;
					} else {
						// openPreview starts an activity, so it is posted to the UI thread rather
						// than run on this background thread.
						runOnUiThread(new Runnable() {
							public void run() {
								openPreview();
							}
						});
					}
				} else {
					// showRecordError builds a dialog, so it is also posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							showRecordError();
						}
					});
				}
			}
		}
	}

	/**
	 * Drains frameDataQueue into .yuv segment files on a background thread, then hands over the
	 * last segment and the end marker.
	 */
	private class FrameWriterThread extends Thread {
		public void run() {
			//后台线程
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Set before the first take so that a finalize thread started mid-recording keeps
			// waiting for segments while this thread runs.
			writerRunning = true;
			// Keeps writing queued frames even after recording turns false. The zero-length marker
			// from stopRecording ensures the last take does not block on an empty queue.
			do {
				try {
					// 从队列取出一帧数据，队列为空时阻塞
					byte[] data = frameDataQueue.take();

					//一帧一帧写入文件
					if (data.length != 0) { //长度为0的数据是停止录制时放入的结束标记
						writeFrameSegment(data);
					} else {
						LogUtil2.logError("VideoRecorderActivity", "frameDataQueue take() data.length == 0");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					hasError = true;
					LogUtil2.logError("VideoRecorderActivity", "frameDataQueue take() InterruptedException");
					break;
				}
				// hasError also ends writing, for example after a failed write or a segment file
				// that could not be opened.
				if (cancelled || hasError) {
					break;
				}
			} while (recording || frameDataQueue.size() != 0);
			// The segment open when recording ended is closed and queued only if it holds data. An
			// empty file, such as one opened just after a segment switch, is left out.
			closeFrameStream();
			String path = getFramePath(segmentIndex);
			File file = new File(path);
			if (file.exists()) {
				if (file.length() > 0) {
					frameFilePathQueue.offer(path);
				} else {
					LogUtil2.logError("VideoRecorderActivity", "last preview frame file length == 0 " + path);
				}
			}
			writerRunning = false;
			// Offered after writerRunning is cleared, so the finalize thread's loop condition is
			// already false when this marker wakes it.
			frameFilePathQueue.offer(""); //写帧结束标记，唤醒等待中的转码线程
			//点击完成之后 开启线程  做编码的处理工作
			//如果只有一个文件，还没启动finalizeThread则启动之
			if (segmentIndex == 1) {
				// segmentIndex 1 means no segment was handed over during recording, for example in
				// a recording shorter than the first switch. The finalize thread was therefore
				// never started, so it is started here.
				finalizeThread = new VideoFinalizeThread();
				finalizeThread.start();
			}
		}
	}

	/**
	 * Closes the current segment stream if one exists. A close failure is only printed.
	 */
	private void closeFrameStream() {
		if (frameOutputStream != null) {
			try {
				frameOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fixes the output at 360 by 480 preview pixels, or smaller when the preview is smaller, and
	 * skips the preview pixels that lie behind the top views.
	 */
	private void computeCropRegion() {
		cropWidth = 360;
		cropHeight = 480;
		//cropX是被顶部栏和进度条遮住的预览部分，按预览与屏幕的缩放比例换算
		float topViewTotalH = CommonUtils.getStatusBarHeight(this) + getResources().getDimension(ResourceIds.Dimens.navigation_bar_height);
		topViewTotalH += getResources().getDimension(ResourceIds.Dimens.video_record_progress_bar_height);
		// Across the rotated preview, screenWidth spans previewHeight pixels, so dividing the
		// covered screen height by screenWidth / previewHeight converts it to preview pixels. For
		// example, 300 px covered on a 1080 px wide screen with a 480 high preview gives 300 /
		// 2.25 = 133.
		cropX = (int)(topViewTotalH / ((ScreenUtils.getScreenWidth() / (float)previewHeight)));
		cropY = 0;
		if (cropHeight > previewHeight) {  //预览高度不足时按预览高度裁剪
			cropHeight = previewHeight;
		}

		//cropWidth,如果剩余宽度已小于期望的输出宽度，则按实际剩余宽度裁剪
		if (cropWidth > previewWidth - cropX)
		{
			// With a 640 wide preview and cropX 133, 640 - 133 = 507 still fits the full 360. Only
			// a narrower preview or a larger offset shrinks the width.
			cropWidth = previewWidth - cropX;
		}
		//cropY,如果裁剪高度小于实际高度则纵向居中裁剪
		if (cropHeight < previewHeight)
		{
			// For example, a 720 high preview gives cropY = (720 - 480) / 2 = 120, while a 480
			// high preview leaves cropY at 0.
			cropY = (previewHeight - cropHeight) / 2;
		}
		LogUtil2.logError("VideoRecorderActivity", "cropWidth " + cropWidth + " cropHeight " + cropHeight
		                       + " cropX " + cropX + " cropY " + cropY);
	}

	/**
	 * Used when the finalize thread ends with an error. The dialog's button finishes the activity,
	 * and the keep-screen-on flag set in onCreate is cleared.
	 */
	private void showRecordError() {
		final TextDialog dialog = new TextDialog().create(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setTitle("抱歉！录像出现问题，请重试。");
		dialog.addButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Deletes the H.264 files listed in frameFilePaths. The list itself is only cleared when a new
	 * recording is started from onActivityResult.
	 */
	private void deleteFrameFiles() {
		for (int i = 0; i < frameFilePaths.size(); i++) {
			File file = new File(frameFilePaths.get(i));
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Hands the finished file to VideoPreviewActivity with request code 1, which onActivityResult
	 * handles.
	 */
	private void openPreview() {
		//转码出错则不预览
		if (hasError) {
			return;
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		//打开播放页面
		Intent intent = new Intent(VideoRecorderActivity.this, VideoPreviewActivity.class);
		intent.putExtra("video_path", outputPath);
		startActivityForResult(intent, 1);
	}

	/**
	 * Segment files are frame1.yuv, frame2.yuv and so on in the temporary recorder folder. A new
	 * recording deletes and reuses the same names.
	 */
	private String getFramePath(int segmentIndex) {
		return FileSaveDir.SAVE_TEMP_VIDEO_RECORDER + "frame" + segmentIndex + ".yuv";
	}

	/**
	 * Opens the chosen camera, sets focus, preview size and frame rate, fits the preview into the
	 * texture view, prepares the crop and the frame writer, and starts the preview. An open or
	 * preview failure shows a dialog whose button finishes the activity.
	 */
	private void openCamera(SurfaceTexture surface, int width, int height, int cameraFacing) {
		//录像页面 ,打开预览相机
		try {
			camera = Camera.open(cameraFacing);
			// Rotates only the displayed preview. Callback frames stay in sensor orientation and
			// are rotated later by convertToI420.
			camera.setDisplayOrientation(90);
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
				camera = null;
			}
			//alert 报错提示
			final TextDialog dialog = new TextDialog().create(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setTitle("无法打开相机，可能是没有权限，请到系统权限管理或360手机卫士等安全类应用中开启“拍照/录像”权限。");
			dialog.addButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			return;
		}

		//配置参数
		Camera.Parameters parameters = camera.getParameters();
		// Prefers continuous video focus, then auto, then fixed. If none of these is supported,
		// the camera's default mode stays.
		List<String> focusModes = parameters.getSupportedFocusModes();//支持哪些聚焦模式
		if (focusModes.contains("continuous-video")) {
			parameters.setFocusMode("continuous-video");
		} else if (focusModes.contains("auto")) {
			parameters.setFocusMode("auto");
		} else if (focusModes.contains("fixed")) {
			parameters.setFocusMode("fixed");
		}
		//预览的尺寸
		int maxWidth = 640;
		int maxHeight = 480;
		// previewWidth and previewHeight come from this choice and size the camera buffers and the
		// crop below.
		Camera.Size size = CameraUtils.getBestPreviewSize(maxWidth, maxHeight, parameters);
		previewWidth = size.width;
		previewHeight = size.height;
		parameters.setPreviewSize(previewWidth, previewHeight);
		LogUtil2.logError("VideoRecorderActivity", "set preview size, width " + previewWidth + " height " + previewHeight);

		//设置 相机预览的帧率，
		int[] fpsRange = CameraUtils.getFpsRange(30, parameters); //30 fps
		// Asks CameraUtils for a range around 30 fps. The stored rate is lowered separately by the
		// frame pacing in onPreviewFrame.
		parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);

		List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		for (int[] range: supportedPreviewFpsRange) {
			LogUtil2.logError("VideoRecorderActivity", "fpsRangeList: " + range[0] + " " + range[1]);
		}
		for (Camera.Size previewSize: supportedPreviewSizes) {
			LogUtil2.logError("VideoRecorderActivity", "previewSizes: width" + previewSize.width + " height " + previewSize.height);
		}

		//设置相机参数
		camera.setParameters(parameters);
		//按预览的宽高比纵向拉伸预览，并向上平移顶部栏和进度条的高度
		float scaleY = (float)width / previewHeight * previewWidth / height;
		Matrix matrix = new Matrix();
		float topViewTotalH = CommonUtils.getStatusBarHeight(this) + getResources().getDimension(ResourceIds.Dimens.navigation_bar_height);
		topViewTotalH += getResources().getDimension(ResourceIds.Dimens.video_record_progress_bar_height);
		// scaleY stretches the texture vertically so the rotated preview keeps its aspect. For
		// example, a 1080 by 1920 view with a 640 by 480 preview gives 1080 / 480 * 640 / 1920 =
		// 0.75, drawing it 1440 px tall.
		matrix.setScale(1, scaleY, 0, 0);
		// Shifts the image up by the height of the top views. computeCropRegion converts the same
		// height into cropX.
		matrix.postTranslate(0, -topViewTotalH);
		textureView.setTransform(matrix);

		computeCropRegion();                  //计算裁剪区域
		prepareFrameWriter();                 //准备帧数据队列和帧文件
		//初始化帧缓存
		if (frameBuffers == null) {
			// Created only once, so switching or reopening the camera reuses these arrays.
			frameBuffers = new ArrayList<byte[]>();
			for (int i = 0; i < 2; i++) {
				// NV21 takes 1.5 bytes per pixel, so a 640 by 480 preview needs 640 * 480 * 3 / 2
				// = 460800 bytes per buffer.
				byte[] preBuffer = new byte[previewWidth * previewHeight * 3 / 2];
				frameBuffers.add(preBuffer);
				//帧缓存复用，省去了频繁创建byte的开销
				camera.addCallbackBuffer(preBuffer);
			}
		} else {
			for (int i = 0; i < frameBuffers.size(); i++) {
				camera.addCallbackBuffer(frameBuffers.get(i));
			}
		}
		//设置带缓存的预览帧回调，默认返回的是NV21格式的
		camera.setPreviewCallbackWithBuffer(this);

		try {
			// Attaching the texture and starting the preview can throw. The camera is then
			// released and a dialog is built whose button finishes the activity.
			camera.setPreviewTexture(surface);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
				camera = null;
			}
			//alert
			final TextDialog dialog = new TextDialog().create(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setTitle("相机无法预览，可能是其他应用正在使用相机，请尝试清理应用后台");
			dialog.addButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		}

		flashlightButton.setEnabled(true);
		// Camera switching is offered only before the first recording starts and only when more
		// than one camera exists.
		if (!started && Camera.getNumberOfCameras() > 1) {
			switchCameraButton.setEnabled(true);
		}
	}


	/**
	 * Runs FFmpeg to encode one cropped I420 segment into H.264, passing the crop size, a
	 * front-camera flag and the hp flag. The input .yuv file is deleted when the command finishes.
	 */
	private void convertYuvToH264(final String inputPath, final String outputPath) {
		try {
			// hp is true only for devices rated before 2012, the same devices that record at 12
			// fps or less.
			boolean hp = deviceYear >= 2012 ? false : true;
			final String command = FfmpegCommands.yuvToH264Command(inputPath, outputPath, null, cropHeight, cropWidth, cameraFacing != 0, 28,
					hp);

			ffmpegExecutor.execute(command, new FfmpegCommandListener() {private long startTime;
				@Override
				public void onStart() {
					startTime = System.currentTimeMillis();
					LogUtil2.logError("VideoRecorderActivity", "yuvToH264 start, cmd " + command);
				}

				@Override
				public void onProgress(String log) {
				}

				@Override
				public void onFinish() {
					LogUtil2.logError("VideoRecorderActivity", "yuvToH264 finish + time " + (System.currentTimeMillis() - startTime));
					File file = new File(inputPath);
					if (file.exists()) {
						file.delete();
					}
				}

				@Override
				public void onFailure(String message) {
					LogUtil2.logError("VideoRecorderActivity", message);
					// A failure only sets hasError. The finalize thread checks it before the
					// joining and muxing steps.
					hasError = true;
				}

				@Override
				public void onSuccess(String message) {
				}
			});
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Muxes the AAC recording into the joined MP4 at the final path, then deletes both temporary
	 * inputs when FFmpeg finishes.
	 */
	private void convertAacMp4ToMp4(final String audioPath, final String videoPath, final String outputPath) {
		try {
			//将音频合并到视频中
			final String command = FfmpegCommands.aacMp4ToMp4Command(audioPath, videoPath, outputPath);
			ffmpegExecutor.execute(command, new FfmpegCommandListener() {
				private long startTime;
				@Override
				public void onStart() {
					startTime = System.currentTimeMillis();
					LogUtil2.logError("VideoRecorderActivity", "aacMP4ToMP4 start, cmd " + command);
				}

				@Override
				public void onProgress(String log) {
				}

				@Override
				public void onFinish() {
					LogUtil2.logError("VideoRecorderActivity", "aacMP4ToMP4 finish + time " + (System.currentTimeMillis() - startTime));
					//删除临时的音频和视频文件
					File audioFile = new File(audioPath);
					if (audioFile.exists()) {
						audioFile.delete();
					}
					File videoFile = new File(videoPath);
					if (videoFile.exists()) {
						videoFile.delete();
					}
				}

				@Override
				public void onFailure(String message) {
					hasError = true;
					LogUtil2.logError("VideoRecorderActivity", message);
				}

				@Override
				public void onSuccess(String message) {
				}
			});
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the H.264 files in list order into one MP4 at the measured frame rate. The segment
	 * files are deleted when FFmpeg finishes.
	 */
	private void concatH264ToMp4(String[] inputPaths, double frameRate, String outputPath) {
		try {
			final String command = FfmpegCommands.concatH264ToMp4Command(inputPaths, frameRate, outputPath);
			ffmpegExecutor.execute(command, new FfmpegCommandListener() {
				private long startTime;
				@Override
				public void onStart() {
					startTime = System.currentTimeMillis();
					LogUtil2.logError("VideoRecorderActivity", "concatH264ToMP4 start, cmd " + command);
				}

				@Override
				public void onProgress(String log) {
				}

				@Override
				public void onFinish() {
					LogUtil2.logError("VideoRecorderActivity", "concatH264ToMP4 finish + time " + (System.currentTimeMillis() - startTime));
					//删除h264片段文件
					deleteFrameFiles();
				}

				@Override
				public void onFailure(String message) {
					hasError = true;
					LogUtil2.logError("VideoRecorderActivity", message);
				}

				@Override
				public void onSuccess(String message) {
				}
			});
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends a running recording and does nothing otherwise. It stops preview callbacks and audio,
	 * clears recording, wakes the writer with a zero-length frame and releases the recorder and
	 * camera. canceled skips the timer shutdown and the conversion dialog.
	 */
	private void stopRecording(boolean canceled) {
		//停止录制后的收尾工作
		if (recording) {
			recordButton.setEnabled(false);
			if (camera != null) {
				// The callbacks are detached before stopPreview so that no further frames reach
				// onPreviewFrame.
				camera.setPreviewCallback(null);
				camera.setPreviewCallbackWithBuffer(null);
				camera.stopPreview();
			}
			//停止录制
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (Exception e) {
					//如果用户在按下录制键后立即退出可能会导致在mediaRecorder还未来得及prepare好时就已被stop(),从而抛出异常
					e.printStackTrace();
				}
			}
			recording = false;
			// recording is cleared first, so when the writer wakes on this marker its loop ends
			// once the queue is empty.
			frameDataQueue.offer(new byte[0]); //数据中断标志
			if (!canceled) {
				if (timerExecutor != null) {
					timerExecutor.shutdown();
					timerExecutor = null;
				}
				//转码过程中显示进度框
				if (!hasError) {
					progressDialog = new RotateProgressDialog(this);
					Window dialogWindow = progressDialog.getWindow();
					dialogWindow.setGravity(Gravity.TOP);
					WindowManager.LayoutParams params = dialogWindow.getAttributes();
					//顶部栏高度加上进度条高度的一半
					float topViewOuterHeight = getResources().getDimension(ResourceIds.Dimens.navigation_bar_height);
					topViewOuterHeight += getResources().getDimension(ResourceIds.Dimens.video_record_progress_bar_height) / 2.0F;
					//屏幕宽度
					int wholeScreenH = ScreenUtils.getScreenWidth();
					float progressDialogH = 100.0F;
					// Places the 100 dp dialog so its middle sits halfway down a band screenWidth
					// * 3 / 4 high, below the navigation bar and half the progress bar. On a 1080
					// px wide screen that half-band is 1080 * 3 / 4 / 2 = 405 px.
					params.y = (int)(topViewOuterHeight + (wholeScreenH * 3 / 4) / 2 - ScreenUtils.dpToPx(progressDialogH) / 2);
					dialogWindow.setAttributes(params);
					progressDialog.show();
				}
			}
			if (mediaRecorder != null) {
				//释放MediaRecorder
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}

			// The flash goes off with the camera, so the button returns to its turn-on icon. Both
			// camera buttons stay disabled until the camera is opened again.
			flashlightButton.setCompoundDrawablesWithIntrinsicBounds(
					0, ResourceIds.DrawableRes2.video_recorder_btn_flashlight_on_selector, 0, 0);
			flashlightButton.setEnabled(false);
			flashOn = false;
			switchCameraButton.setEnabled(false);
		}
	}

	/**
	 * Called by the writer thread for each frame. It writes the frame and recycles its array
	 * through pendingFrames. When the timer has asked for a new segment, it closes this segment
	 * and opens the next.
	 */
	private void writeFrameSegment(byte[] data) {
		writeFrameData(data);
		pendingFrames.add(data);
		if (needNewSegment) { //需要开始新的片段
			needNewSegment = false;
			// Frames already queued are written into the closing segment, so each frame is written
			// exactly once and in order across the boundary.
			if (frameDataQueue.size() > 0) {
				ArrayList<byte[]> discardedFrames = new ArrayList<byte[]>();
				frameDataQueue.drainTo(discardedFrames);
				//把队列中剩余的帧也写进当前帧文件
				for (int i = 0; i < discardedFrames.size() && !cancelled; i++) {
					byte[] discardedData = discardedFrames.get(i);
					writeFrameData(discardedData);
					pendingFrames.add(discardedData);
				}
			}

			//关闭当前帧文件并交给转码线程，然后开始新的文件
			closeFrameStream();
			// The path is queued before segmentIndex advances, so the finalize thread receives
			// frame1.yuv, frame2.yuv and so on in order.
			frameFilePathQueue.offer(getFramePath(segmentIndex));
			//加到队列中了之后 开启线程开始转码
			if (segmentIndex == 1 && !cancelled) {
				// Starting the finalize thread only at the first handover gives one finalize
				// thread per recording; later segments just join its queue.
				finalizeThread = new VideoFinalizeThread();
				finalizeThread.start();
			}
			//新的文件      用于新的段
			++segmentIndex;
			String path = getFramePath(segmentIndex);
			currentFrameFile = new File(path);
			if (currentFrameFile.exists()) {
				currentFrameFile.delete();
			}
			try {
				frameOutputStream = new FileOutputStream(currentFrameFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A segment file that cannot be opened sets hasError, which ends the writer loop
				// after this frame.
				hasError = true;
			}
		}
	}

	private String h264FilePath(int segmentIndex) {
		return FileSaveDir.SAVE_TEMP_VIDEO_RECORDER + "h264_" + segmentIndex + ".h264";
	}

	/**
	 * A failed write marks the whole recording as failed.
	 */
	private void writeFrameData(byte[] data) {
		try {
			frameOutputStream.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			hasError = true;
			LogUtil2.logError("VideoRecorderActivity", "_writePreviewFrame exception");
		}
	}

	private void showFfmpegLoadError() {
		final TextDialog dialog = new TextDialog().create(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setTitle("抱歉！载入编解码库失败，请重试。");
		dialog.addButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Loads the FFmpeg binary off the UI thread. Back on the UI thread, it either enables the
	 * record button or shows the load error.
	 */
	private class FfmpegLoadTask extends AsyncTask<Object, Integer, Boolean> {

		boolean loaded;

		protected Boolean loadFfmpeg(Object... params) {
			try {
				final long startTime = System.currentTimeMillis();
				VideoRecorderActivity.this.ffmpegExecutor.loadBinary(new FfmpegLoadListener() {
					@Override
					public void onSuccess() {
						super.onSuccess();
						LogUtil2.logError("VideoRecorderActivity",
						                                 "load ffmpeg binary success time=" + (System.currentTimeMillis() - startTime));
						loaded = true;
					}

					@Override
					public void onFailure() {
						loaded = false;
					}
				});
			} catch (ApiResultException e) {
				e.printStackTrace();
			}
			// Returns whatever loaded holds when loadBinary returns, so recording is enabled only
			// if the listener has reported success by then.
			return loaded;
		}

		protected void onLoadResult(Boolean loaded) {
			if (loaded) {
				recordButton.setEnabled(true);
			} else {
				showFfmpegLoadError();
			}
		}

		@Override
		protected Boolean doInBackground(Object[] objects) {
			return loadFfmpeg(objects);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			onLoadResult(aBoolean);
		}
	}

	private int detectDeviceYear() {
		deviceYear = YearClass.get(getApplicationContext());
		//根据设备年份选择录制帧率
		LogUtil2.logError("VideoRecorderActivity", "device year " + deviceYear);
		// A device rated 2014 gets 15 fps, 2011 gets 12, 2010 gets 10, and any older year gets 8.
		int mFrameRate =    deviceYear >= 2012 ? 15 : deviceYear == 2011 ? 12 : deviceYear == 2010 ? 10 : 8;
		return  mFrameRate;
	}

	/**
	 * Opens frame1.yuv as the first segment. It returns at once after recording has started or
	 * once an error is set, so reopening the camera mid-session keeps the segments intact.
	 */
	private void prepareFrameWriter() {
		if (started || hasError) {
			return;
		}
		if (frameDataQueue == null) {//3s
			// Room for three seconds of frames, so at 15 fps the queue holds 45 frames. The queue
			// is built only once, so its capacity stays fixed.
			frameQueueCapacity = frameRate * 3;
			frameDataQueue = new ArrayBlockingQueue<byte[]>(frameQueueCapacity);
		}
		if (pendingFrames == null) {
			pendingFrames = new Vector<byte[]>();
		}
		new File(FileSaveDir.SAVE_TEMP_VIDEO_RECORDER).mkdirs();
		closeFrameStream();
		segmentIndex = 1;
		String path = getFramePath(segmentIndex);
		currentFrameFile = new File(path);
		if (currentFrameFile.exists()) {
			currentFrameFile.delete();
		}
		try {
			frameOutputStream = new FileOutputStream(currentFrameFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hasError = true;
		}
	}
	//准备录音
	private void prepareAudioRecorder() {
		// Like prepareFrameWriter, this is skipped after recording has started or once an error is
		// set.
		if (started || hasError) {
			return;
		}
		new File(FileSaveDir.SAVE_TEMP_VIDEO_RECORDER).mkdirs();//创建文件夹
		File file = new File(AUDIO_FILE_PATH);
		if (file.exists()) {//删除上次的录音文件
			file.delete();
		}
		try {
			// The calls follow MediaRecorder's required order: source, then output format, then
			// encoder and file, then prepare. They give mono 44.1 kHz AAC at 24 kbps in an MPEG-4
			// container written to audio.aac.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setAudioChannels(1); //单声道
			mediaRecorder.setAudioSamplingRate(44100);//设置采样频率
			mediaRecorder.setAudioEncodingBitRate(24000);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式  MPEG_4
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //AAC编码
			mediaRecorder.setOutputFile(AUDIO_FILE_PATH);                 //输出的音频文件保存地址
			mediaRecorder.prepare();
			//准备录音
		} catch (Exception e) {
			e.printStackTrace();
			final TextDialog dialog = new TextDialog().create(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setTitle("录音初始化失败，可能是没有权限，请到系统权限管理或360手机卫士等安全类应用中开启“本地/通话语音”权限。");
			dialog.addButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * Single-thread scheduler that drives the 5 ms progress tick. It is shut down when recording
	 * stops or resources are released.
	 */
	private ScheduledExecutorService timerExecutor;

	private void startProgressTimer() {
		// The integer division happens before the float conversion: 1000 / 15 = 66, so after 1000
		// ms the expected count is (int)(1000 / 66.0) = 15.
		final float millisPerFrame = (1000 / frameRate);
		timerExecutor = Executors.newSingleThreadScheduledExecutor();
		// In long mode the tick acts once per whole second. It moves the bar one step every 3
		// seconds, updates the clock each second and asks for a new segment every 5 seconds.
		if (longDuration) {
			timerExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					recordedMillis += 5;
					expectedFrameCount = (int)(recordedMillis / millisPerFrame);
					if (recordedMillis % 1000 == 0) {
						if (recordedMillis % 3000 == 0) {
							++progressValue;
						}
						// progressValue starts at 1 and reaches 1201 at 3600000 ms, which stops
						// the recording after one hour.
						if (progressValue <= 1200) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setProgress(progressValue);
								}
							});
							runOnUiThread(new Runnable() {
								public void run() {
									recordTimeText.setText(TimeUtils.formatDuration(recordedMillis));
								}
							});
							if (recordedMillis % 5000 == 0) {
								needNewSegment = true;
							}
						} else if (recording) {
							runOnUiThread(new Runnable() {public void run() {
								progressBar.setProgress(progressValue);
								recordTimeText.setText("1:00:00");
								stopRecording(false);
							}
							});
						}
					}
				}
			}, 0, 5, TimeUnit.MILLISECONDS);
			progressValue = 1;
			progressBar.setProgress(progressValue);
		} else {
			timerExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					recordedMillis += 5;
					expectedFrameCount = (int)(recordedMillis / millisPerFrame);
					// 60 * 1000 / 1200 = 50, so the bar moves one step every 50 ms and 1200 steps
					// make one minute.
					if (recordedMillis % (60 * 1000 / progressBar.getMax()) == 0) {
						++progressValue;
						if (progressValue < 1200) {
							runOnUiThread(new Runnable() {public void run() {progressBar.setProgress(progressValue);}});
							if (progressValue % 20 == 0) {//每20个进度为1秒
								// For example, progressValue 260 gives 13 seconds and the text
								// 00:13.
								final int seconds = progressValue / 20;
								runOnUiThread(new Runnable() {public void run() {
									recordTimeText.setText("00:" + (seconds < 10 ? ("0" + seconds) : seconds));
								}
								});
							}
							// 40 steps are 2 seconds, so each .yuv segment covers about 2 seconds.
							if (progressValue % 40 == 0) {
								needNewSegment = true;
							}
						} else if (recording) {
							//进度已到达最大、停止录制
							runOnUiThread(new Runnable() {public void run() {
								// stopRecording touches views, the camera and the recorder, so it
								// runs on the UI thread together with the final bar and time
								// update.
								progressBar.setProgress(progressValue);
								recordTimeText.setText("1:00");
								stopRecording(false);
							}
							});
						}
					}
				}
			}, 0, 5, TimeUnit.MILLISECONDS);//5毫秒刷新一次进度
		}
	}

	/**
	 * Starts audio first. Only if that succeeds does it mark recording and start the writer thread
	 * and the timer; otherwise a dialog is built whose button finishes the activity.
	 */
	private void startRecording() { //点击按钮的时候触发进行录制
		switchCameraButton.setEnabled(false);
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running through the recording and the conversion that
		// follows. The finalize thread, openPreview or onDestroy releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VideoRecorderActivity");
		wakeLock.acquire(); //开始阻止锁屏

		// Cancels the idle-finish message queued in onResume, so the activity is not closed during
		// recording.
		handler.removeCallbacksAndMessages(null);

		started = true;
		// Clearing hasError lets onPreviewFrame capture frames for this recording.
		hasError = false;
		try {
			mediaRecorder.start();//开始录音
		} catch (Exception e) {
			e.printStackTrace();
			final TextDialog dialog = new TextDialog().create(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setTitle("无法录音，可能是没有权限，请到系统权限管理或360手机卫士等安全类应用中开启“本地/通话语音”权限。");
			dialog.addButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			return;
		}
		recordStartTime = System.currentTimeMillis();
		// recording must be true before the writer starts, or its loop would end after the first
		// frame it takes.
		recording = true;
		recordButton.setBackgroundResource(ResourceIds.DrawableRes2.video_recorder_btn_stop_selector);
		//启动写帧线程
		new FrameWriterThread().start();
		startProgressTimer();//启动定时器显示进度
	}

	@Override
	public void onLeftBackClick() {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the return from VideoPreviewActivity, is handled.
		switch (requestCode) {
		case 1: //从VideoPreviewActivity返回
			if (resultCode == Activity.RESULT_OK) {
				//刷新相册以使新录制的视频显示在相册中
				CommonUtils.refreshGallery(this, outputPath);
				// Adds the final path and the recorded milliseconds to the returned data and
				// passes it on as this activity's result.
				data.putExtra("extra_video_path", outputPath);
				data.putExtra("extra_video_time", recordedMillis);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {//用户已在VideoPreviewActivity点击重新录制
				// Clearing started lets prepareFrameWriter and prepareAudioRecorder run again when
				// onResume reopens the camera and recorder, which were released when recording
				// stopped.
				started = false;
				//重置进度条、计时器和标记
				progressValue = 0;
				progressBar.setProgress(progressValue);
				recordTimeText.setText("00:00");
				// prepareFrameWriter sets segmentIndex back to 1 when the camera is reopened. The
				// H.264 list and the counters start empty.
				segmentIndex = 0;
				frameFilePaths.clear();
				recordedMillis = 0;
				capturedFrameCount = 0;
				writerRunning = false;
				//删除已生成的视频文件
				File file = new File(outputPath);
				// The rejected video is deleted, and the gallery is refreshed so it disappears
				// there too.
				if (file.exists()) {
					file.delete();
					CommonUtils.refreshGallery(this, outputPath);//刷新相册以移除被删除的视频
				}
				//恢复recordButton
				recordButton.setBackgroundResource(ResourceIds.DrawableRes2.video_recorder_btn_start_selector);
				recordButton.setEnabled(true);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		//提示用户是否退出录像
		if (!recording) {
			// Without a recording in progress, back leaves at once; during recording a dialog asks
			// first.
			super.onBackPressed();
			return;
		}
		final TextDialog dialog = new TextDialog().create(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setTitle("视频正在录制，确定要退出吗？");
		dialog.addButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// cancelled is set before stopping, so the writer and finalize threads abandon
				// their work and skip the UI steps. stopRecording(true) skips the conversion
				// dialog, and the running FFmpeg process is killed.
				cancelled = true;
				if (recording) {
					stopRecording(true);
				}
				releaseResources();
				ffmpegExecutor.killRunningProcess();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.Id.recordBtn) {
			if (recording) {
				//防止用户点开始后立即点停止而导致MediaRecorder任务还没开始就被stop的异常
				if (System.currentTimeMillis() - recordStartTime > 300) {
					stopRecording(false);
				}
			} else {
				startRecording();
			}
		} else if (v.getId() == ResourceIds.Id.flashlightBtn) {
			// The flash toggle switches the camera through CameraUtils and swaps the icon to show
			// the next action.
			if (flashOn) {
				CameraUtils.turnOffFlash(camera);
				flashlightButton.setCompoundDrawablesWithIntrinsicBounds(
						0, ResourceIds.DrawableRes2.video_recorder_btn_flashlight_on_selector, 0, 0);
			} else {
				CameraUtils.turnOnFlash(camera);
				flashlightButton.setCompoundDrawablesWithIntrinsicBounds(
						0, ResourceIds.DrawableRes2.video_recorder_btn_flashlight_off_selector, 0, 0);
			}
			flashOn = !flashOn;
		} else if (v.getId() == ResourceIds.Id.switchCameraBtn) {
			switchCamera();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Read before the views are set up, because it changes the max time label and the queue
		// and storage sizes below.
		longDuration = intent.getBooleanExtra("extra_capture_long_duration", false);

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(ResourceIds.ColorRes2.navigation_bg_dark));
		}
		//下拉通知栏显示黑色背景
		setStatusBarTint(getResources().getColor(ResourceIds.ColorRes2.navigation_bg_dark));
		setContentView(ResourceIds.LayoutRes.activity_video_recorder);
		setTitle2("拍摄");
		//设置topView背景色为深色
		setTopViewBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.navigation_bg_dark));

		textureView = (RatioTextureView)findViewById(ResourceIds.Id.textureView);
		textureView.setSurfaceTextureListener(this);

		recordButton = (ImageView)findViewById(ResourceIds.Id.recordBtn);
		recordButton.setOnClickListener(this);
		recordButton.setEnabled(false);
		flashlightButton = (TextView)findViewById(ResourceIds.Id.flashlightBtn);
		flashlightButton.setOnClickListener(this);
		flashlightButton.setEnabled(false);
		switchCameraButton = (TextView)findViewById(ResourceIds.Id.switchCameraBtn);
		switchCameraButton.setOnClickListener(this);
		switchCameraButton.setEnabled(false);
		progressBar = (VideoRecordProgressBar)findViewById(ResourceIds.Id.progressBar);
		recordTimeText = (TextView)findViewById(ResourceIds.Id.recordTimeTv);
		if (longDuration) {
			TextView maxTimeText = (TextView)findViewById(ResourceIds.Id.maxTimeTv);
			maxTimeText.setText("1:00:00");
		}

		//计算帧率
		frameRate = detectDeviceYear();
		// 1200 steps in both modes: 50 ms each in the one-minute mode and 3 seconds each in long
		// mode.
		progressBar.setMax(1200);
		frameFilePathQueue = new ArrayBlockingQueue<String>(longDuration ? 1000 : 50);
		frameFilePaths = new ArrayList<String>();
		// The executor must exist before FfmpegLoadTask runs below. Recording stays disabled until
		// that task reports a loaded binary.
		ffmpegExecutor = FfmpegExecutor.getInstance(BaseApplication.getContext());

		//加载ffmpeg
		new FfmpegLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = new FinishHandler();
		//检测剩余空间
		if (!StorageUtil.isExternalStorageMounted()) {
			final TextDialog dialog = new TextDialog().create(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setTitle("SD卡未装载，请先装载SD卡。");
			dialog.addButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			// Free space in MB. For example, 80 MB left fails the 100 MB check of the one-minute
			// mode and shows a dialog whose button finishes the activity.
			int requiredSize = longDuration ? 600 : 100; //所需的剩余空间(MB)
			int remainedSizeMb = (int)(StorageUtil.getAvailableSize() / 1024 / 1024);
			if (remainedSizeMb < requiredSize) {
				final TextDialog dialog = new TextDialog().create(this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setTitle("手机剩余存储空间不足" + requiredSize + "M，可能导致录像失败，视频数据丢失，请先清理存储空间。");
				dialog.addButton("确定", new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Camera callback for each preview frame. It converts frames into cropped I420 data for the
	 * writer while the captured count lags the expected count, and every path returns the camera
	 * buffer so frames keep arriving.
	 */
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (!recording) {
			camera.addCallbackBuffer(data);      //未在录制，直接归还缓存
			return;
		}
		if (hasError) {
			camera.addCallbackBuffer(data);
			return;
		}
		// 按帧率限制捕获的帧数，帧率分4档：15，12，10，8
		if (capturedFrameCount < expectedFrameCount) {
			// A full queue drops this frame without counting it, so the next frame tries again.
			if (frameDataQueue.size() < frameQueueCapacity) {
				//先取出之前留存的缓存，如果没有就新建一块
				if (pendingFrames.size() > 0) {
					byte[] pendingData = pendingFrames.get(0);//取出第一帧的缓存
					//转成I420并裁剪、旋转
					int rotation = 90;  //旋转 90度
					// For the front camera the offset is measured from the other end. With a 640
					// wide preview, cropX 133 and width 360, it starts at 640 - 133 - 360 = 147.
					int cropLeft = cameraFacing == 0 ? cropX : previewWidth - cropX - cropWidth;  //后置从左边裁剪，前置从右边裁剪
					// Back camera frames are rotated by 90 degrees and front camera frames by 270.
					int outputRotation = cameraFacing != 0 ? 270 : rotation;
					int retVal = YuvConvertUtils.convertToI420(data, previewWidth, previewHeight, cropLeft, cropY, cropWidth,
					                                                    cropHeight, outputRotation, pendingData, 1);
					// Only a successful conversion is queued and counted. On failure the recycled
					// array stays in pendingFrames.
					if (retVal == 0) {
						pendingFrames.remove(0);
						frameDataQueue.offer(pendingData);
						capturedFrameCount++;
					}
				} else {  //同上
					// The crop area at 1.5 bytes per pixel: 360 * 480 * 3 / 2 = 259200 bytes.
					byte[] newData = new byte[cropWidth * cropHeight * 3 / 2];
					int rotation = 90;
					int cropLeft = cameraFacing == 0 ? cropX : previewWidth - cropX - cropWidth;
					int outputRotation = cameraFacing != 0 ? 270 : rotation;
					int retVal = YuvConvertUtils.convertToI420(data, previewWidth, previewHeight, cropLeft, cropY, cropWidth,
					                                                    cropHeight, outputRotation, newData, 1);
					if (retVal == 0) {
						frameDataQueue.offer(newData);
						capturedFrameCount++;
					}
				}
			} else { //frameDataQueue满了，丢弃此帧
				LogUtil2.logError("VideoRecorderActivity", "frameDataQueue size 已达允许的最大值（" + frameQueueCapacity + "）, 丢弃此帧");
			}
		}
		camera.addCallbackBuffer(data); //处理完了之后，归还缓存
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		stopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a recording finished in the background, returning shows the preview instead of
		// reopening the camera.
		if (pendingPreview) {
			pendingPreview = false;
			openPreview();
		} else {
			// An already available texture is not delivered again through
			// onSurfaceTextureAvailable, so the camera released in onStop is reopened here.
			if (textureView.isAvailable() && camera == null) {
				openCamera(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight(), cameraFacing);
			}
			if (mediaRecorder == null) {
				prepareAudioRecorder();
			}
			if (!started) {
				// Finishes the activity through FinishHandler if no recording starts within 120000
				// ms.
				handler.sendEmptyMessageDelayed(1, 120000);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the activity ends any recording and lets its conversion go on, since canceled is
		// false. stopped tells the finalize thread to defer the preview.
		stopped = true;
		stopRecording(false);
		releaseResources();               //清除相机等资源
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		LogUtil2.logError("VideoRecorderActivity", "onSurfaceTextureAvailable");
		openCamera(surface, width, height, cameraFacing);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		LogUtil2.logError("VideoRecorderActivity", "onSurfaceTextureDestroyed");
		// Returning true lets the view release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		LogUtil2.logError("VideoRecorderActivity", "onSurfaceTextureSizeChanged");
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Releases the camera, the recorder and the timer, checking each for null, so it can follow
	 * stopRecording, which has already cleared the camera and the recorder.
	 */
	private void releaseResources() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;

			flashlightButton.setEnabled(false);
			switchCameraButton.setEnabled(false);
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (timerExecutor != null) {
			timerExecutor.shutdown();
			timerExecutor = null;
		}
	}

	/**
	 * Releases the current camera, flips between the back and front cameras, and reopens with the
	 * same texture and view size.
	 */
	private void switchCamera() {
		switchCameraButton.setEnabled(false);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		openCamera(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight(), cameraFacing);
		switchCameraButton.setEnabled(true);
	}

	private class FinishHandler extends Handler {
		/**
		 * Message 1 is the idle timeout sent from onResume; it finishes the activity.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	}
}
