/*
 * Plain data holder for one item in a home section, with a getter and setter per field and no
 * other logic. HomeAdapter2 reads title, desc, image, price, util, joinNumber, browseCount and
 * action to fill and wire each row; the other fields are only stored and returned here.
 */
package com.zenvolio.app.module.base.homepage.bean;

import com.zenvolio.core.bean.OperateAction;

import java.util.List;

public class HomeItemContent {

	private long iid;
	private String title;
	private String desc;
	/**
	 * HomeAdapter2 requests a resized copy of this image, except in the wide-image layout, which
	 * loads it unchanged.
	 */
	private String image;
	private String key;
	private List<String> labels;
	private long startTime;
	private int subType;
	private int contentType;
    /**
     * Written by two setters, setIsPraise and setPraise, with identical effect, and read through
     * isPraise.
     */
    private boolean isPraise;
    private int praiseNum;
    private int commentNum;
    /**
     * HomeAdapter2 treats exactly 0 as free and otherwise prints the value after a currency sign.
     */
    private double price;
    /**
     * Shown next to the price as its unit, and blanked when the price is 0.
     */
    private String util;
    private String days;
    private String costv2;//价格
    /**
     * HomeAdapter2 hides the count view when this is 0 or negative.
     */
    private int joinNumber;//热门俱乐部人数
	private long leaderRid;//用户id
	private String leaderName;//用户name
	private String leaderHead;//用户头像
    /**
     * Shown as plain digits in the view type 6 layout of HomeAdapter2.
     */
    private long browseCount;//浏览数
	private String iname;//路线名字
    private String extra;
    private String address;//地址
	private String leaderLabel;
	private int leaderSex;
	private int sortColumn;
    private int tripDur;//路线行程天数

    private String begAddr;
    private int subTag;
    private String tag;
	private String formatStartTime;//活动的开始时间
	private String formatEndTime;//活动的结束时间
	private String activityCycle;//活动循环周期的展示文案

	private String levelIcon;//等级图标
	private long fansNum;//粉丝数

	/**
	 * Items of the GoodsRecommendBean type from the same package, held as given.
	 */
	private List<GoodsRecommendBean> praises;

	private long createTime;


	/**
	 * Handed to ActionDispatcher when the item's row is clicked.
	 */
	private OperateAction action;

	public OperateAction getAction() {
		return action;
	}

	public String getActivityCycle() {
		return activityCycle;
	}

	public String getAddress() {
		return address;
	}

	public String getBegAddr() {
		return begAddr;
	}

	public long getBrowseCount() {
		return browseCount;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getContentType() {
		return contentType;
	}

	public String getCostv2() {
		return costv2;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getDays() {
		return days;
	}

	/**
	 * Used as the second text line in several layouts, such as the shop days text or the club
	 * creator name.
	 */
	public String getDesc() {
		return desc;
	}

	public String getExtra() {
		return extra;
	}

	public long getFansNum() {
		return fansNum;
	}

	public String getFormatEndTime() {
		return formatEndTime;
	}

	public String getFormatStartTime() {
		return formatStartTime;
	}

	public long getIid() {
		return iid;
	}

	public String getImage() {
		return image;
	}

	public String getIname() {
		return iname;
	}

	public int getJoinNumber() {
		return joinNumber;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this object.
	 */
	public List<String> getLabels() {
		return labels;
	}

	public String getLeaderHead() {
		return leaderHead;
	}

	public String getLeaderLabel() {
		return leaderLabel;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public long getLeaderRid() {
		return leaderRid;
	}

	public int getLeaderSex() {
		return leaderSex;
	}

	public String getLevelIcon() {
		return levelIcon;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public List<GoodsRecommendBean> getPraises() {
		return praises;
	}

	/**
	 * A double, so whole values print with a trailing .0 when concatenated into text.
	 */
	public double getPrice() {
		return price;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getSubTag() {
		return subTag;
	}

	public int getSubType() {
		return subType;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public int getTripDur() {
		return tripDur;
	}

	public String getUtil() {
		return util;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setAction(OperateAction action) {
		this.action = action;
	}

	public void setActivityCycle(String activityCycle) {
		this.activityCycle = activityCycle;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBegAddr(String begAddr) {
		this.begAddr = begAddr;
	}

	public void setBrowseCount(long browseCount) {
		this.browseCount = browseCount;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setCostv2(String costv2) {
		this.costv2 = costv2;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setFansNum(long fansNum) {
		this.fansNum = fansNum;
	}

	public void setFormatEndTime(String formatEndTime) {
		this.formatEndTime = formatEndTime;
	}

	public void setFormatStartTime(String formatStartTime) {
		this.formatStartTime = formatStartTime;
	}

	public void setIid(long iid) {
		this.iid = iid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	/**
	 * Same effect as setPraise below.
	 */
	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public void setJoinNumber(int joinNumber) {
		this.joinNumber = joinNumber;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Keeps the caller's list object, so later changes to it are seen here.
	 */
	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setLeaderHead(String leaderHead) {
		this.leaderHead = leaderHead;
	}

	public void setLeaderLabel(String leaderLabel) {
		this.leaderLabel = leaderLabel;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public void setLeaderRid(long leaderRid) {
		this.leaderRid = leaderRid;
	}

	public void setLeaderSex(int leaderSex) {
		this.leaderSex = leaderSex;
	}

	public void setLevelIcon(String levelIcon) {
		this.levelIcon = levelIcon;
	}

	/**
	 * Assigns the same field as setIsPraise.
	 */
	public void setPraise(boolean praise) {
		isPraise = praise;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	/**
	 * Keeps the caller's list object rather than a copy.
	 */
	public void setPraises(List<GoodsRecommendBean> praises) {
		this.praises = praises;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setSubTag(int subTag) {
		this.subTag = subTag;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTripDur(int tripDur) {
		this.tripDur = tripDur;
	}

	/**
	 * Sets the unit text shown after a non-zero price.
	 */
	public void setUtil(String util) {
		this.util = util;
	}
}
