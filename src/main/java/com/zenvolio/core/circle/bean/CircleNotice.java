/*
 * Plain holder for one circle announcement: its text, an image, a timestamp, and flags for whether
 * it shows automatically and whether it is still unread.
 */
package com.zenvolio.core.circle.bean;

public class CircleNotice {
	
	private String announcement;
	
	/**
	 * Read through isAutoShow() but written through setIsAutoShow(), so the getter and setter
	 * names differ by the Is prefix.
	 */
	private boolean isAutoShow;
	
	private boolean isUnRead;
	
	private String noticeImg;
	
	private long noticeTime;
	
	

	public String getAnnouncement() {
		return announcement;
	}

	public String getNoticeImg() {
		return noticeImg;
	}

	public long getNoticeTime() {
		return noticeTime;
	}

	public boolean isAutoShow() {
		return isAutoShow;
	}

	public boolean isUnRead() {
		return isUnRead;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public void setIsAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	public void setIsUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public void setNoticeImg(String noticeImg) {
		this.noticeImg = noticeImg;
	}

	public void setNoticeTime(long noticeTime) {
		this.noticeTime = noticeTime;
	}
	
}
