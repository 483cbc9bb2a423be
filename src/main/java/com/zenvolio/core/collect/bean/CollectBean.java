/*
 * One saved favorite: its id, a type code, the content for that type (text, voice, video or
 * image), creator details, saved time, and article, location and card data. FavoriteDetailActivity
 * rebuilds it from JSON and picks the body view by type; being Serializable, it can also travel
 * through Java serialization.
 */
package com.zenvolio.core.collect.bean;

import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Location;

import java.io.Serializable;

public class CollectBean implements Serializable{
	
	private long id;
	/**
	 * FavoriteDetailActivity reads 1 as text, 2 as image, 3 as voice and 4 as video, and shows no
	 * body for other values.
	 */
	private int type;
	private String text;
	/**
	 * Starts as a server URL; after a successful download the activity overwrites it with the
	 * local file path.
	 */
	private String voiceUrl;
	/**
	 * Displayed after "00:" with a leading zero below 10, so 5 shows as 00:05.
	 */
	private int voiceLength;
	private String videoUrl;
	private int videoLength;
	private String videoImageUrl;
	/**
	 * The activity reads a width x height suffix from the last dot-separated part, such as
	 * "pic.jpg.640x480", to size the image view.
	 */
	private String imageUrl;
	private String iname;
	/**
	 * Passed to TimeUtils.formatTime for the saved-at label in the detail header.
	 */
	private long collectTime;
	private String creatorName;
	/**
	 * Loaded as a circle-cropped avatar in the detail header.
	 */
	private String creatorHeadImg;
	private String article_id;
	private String article_title;
	private String article_thumbnail;
	private String article_desc;
	private Location location;
	private CommonCard commonCard;
	
	public String getArticle_desc() {
		return article_desc;
	}
	
	public String getArticle_id() {
		return article_id;
	}
	
	public String getArticle_thumbnail() {
		return article_thumbnail;
	}
	
	public String getArticle_title() {
		return article_title;
	}
	
	public long getCollectTime() {
		return collectTime;
	}
	
	public CommonCard getCommonCard() {
		return commonCard;
	}
	
	public String getCreatorHeadImg() {
		return creatorHeadImg;
	}
	
	public String getCreatorName() {
		return creatorName;
	}
	
	public long getId() {
		return id;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getIname() {
		return iname;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public String getText() {
		return text;
	}
	
	public int getType() {
		return type;
	}
	
	public String getVideoImageUrl() {
		return videoImageUrl;
	}
	
	public int getVideoLength() {
		return videoLength;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	public int getVoiceLength() {
		return voiceLength;
	}
	
	public String getVoiceUrl() {
		return voiceUrl;
	}
	
	public void setArticle_desc(String article_desc) {
		this.article_desc = article_desc;
	}
	
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	
	public void setArticle_thumbnail(String article_thumbnail) {
		this.article_thumbnail = article_thumbnail;
	}
	
	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}
	
	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}
	
	public void setCommonCard(CommonCard commonCard) {
		this.commonCard = commonCard;
	}
	
	public void setCreatorHeadImg(String creatorHeadImg) {
		this.creatorHeadImg = creatorHeadImg;
	}
	
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setIname(String iname) {
		this.iname = iname;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setVideoImageUrl(String videoImageUrl) {
		this.videoImageUrl = videoImageUrl;
	}
	
	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}
	
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
}
