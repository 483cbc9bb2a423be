/*
 * Holds a video feed's text, cover image, video address and length; FeedSummaryUtils uses the
 * cover and text for summaries.
 */
package com.zenvolio.core.feed.bean;

/**
 * 视频动态内容
 */
public class FeedContentVideo {
	/**
	 * A long stored as given; no unit or range is checked here.
	 */
	private long duration;//时长
	private String text;//动态文本内容
	private String videoImage;//视频封面图片
	private String videoUrl;//视频地址

	public long getDuration() {
		return duration;
	}

	public String getText() {
		return text;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
