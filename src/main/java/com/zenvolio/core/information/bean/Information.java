/*
 * Plain mutable data holder for one information entry. It carries identifiers, display text,
 * counters and a list of attached InformationObj items. Each field is read and written only
 * through its matching getter and setter, with no checks and no copying.
 */
package com.zenvolio.core.information.bean;

import java.util.List;

public class Information {

	/**
	 * Numeric id stored as a long; like the other numeric fields it stays 0 until its setter runs.
	 */
	private long iid;
	private String newsId;//博文ID
	/**
	 * Integer kind code kept exactly as given; nothing here interprets or limits its values.
	 */
	private int type;
	private String image;//博客配图
	private String title;//博客标题
	private String source;//资源
	private String content;//博客内容
	private String desc;//描述信息
	private int browseNum;//浏览量
	/**
	 * The comment and praise counters, like browseNum, are plain ints with no bound enforced here.
	 */
	private int commentNum;
	private int praiseNum;
	/**
	 * Defaults to false and is exposed through isPraise() and setPraise(), so bean tooling sees
	 * the property as praise, not isPraise.
	 */
	private boolean isPraise;
	private int dataType;
	private String label;
	private String tags;

	/**
	 * Attached items; the list is null until setJsonData runs, and getJsonData hands back the same
	 * list reference that was stored.
	 */
	private List<InformationObj> jsonData;

	public int getBrowseNum() {
		return browseNum;
	}

	public long getIid() {
		return iid;
	}

	public void setIid(long iid) {
		this.iid = iid;
	}

	public void setBrowseNum(int browseNum) {
		this.browseNum = browseNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<InformationObj> getJsonData() {
		return jsonData;
	}

	public void setJsonData(List<InformationObj> jsonData) {
		this.jsonData = jsonData;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
