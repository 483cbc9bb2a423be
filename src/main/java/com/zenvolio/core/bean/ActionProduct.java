/*
 * Holds one product entry of an activity: ids, title, image, two timestamps and five Float prices.
 * Every price getter turns null into 0, so callers never see a null price but cannot tell an unset
 * price from a real zero. Image and title each have two accessor spellings, getPImg/getpImg and
 * getPTitle/getpTitle with matching setters, and each pair shares one field, so whichever setter
 * ran last wins.
 */
package com.zenvolio.core.bean;

// 推荐商品
public class ActionProduct {
	/**
	 aid	活动所id
	 beginPrice	起价
	 createTime	创建时间
	 id	id
	 pActivityPrice	活动售价 活动价
	 pImg	商品图片
	 pOriginalPrice	商品原价
	 pSalesPrice	商品销售价为基数
	 pTitle	商品标题
	 pid	商品id
	 stepPrice	加价幅度
	 updateTime	更新时间
	 */
	private String aid;
	/**
	 * Boxed, so the stored value may be null; only the getter substitutes 0.
	 */
	private Float beginPrice;
	/**
	 * Primitive long, so an unset time reads 0, not null.
	 */
	private long createTime;
	private String id;
	private Float pActivityPrice;
	private String pImg;
	private Float pOriginalPrice;
	private Float pSalesPrice;
	private String pTitle;
	private String pid;
	private Float stepPrice;
	private long updateTime;

	public String getAid() {
		return aid;
	}

	public Float getBeginPrice() {
		// The null test must come first: mixing int 0 with Float makes the conditional unbox
		// beginPrice to float, so a null would throw NullPointerException; null gives 0.0f and a
		// stored 422.5f comes back unchanged.
		return beginPrice == null ? 0 : beginPrice;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getId() {
		return id;
	}

	public String getPImg() {
		return pImg;
	}

	public String getPTitle() {
		return pTitle;
	}

	public String getPid() {
		return pid;
	}

	public Float getStepPrice() {
		return stepPrice == null ? 0 : stepPrice;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public Float getpActivityPrice() {
		return pActivityPrice == null ? 0 : pActivityPrice;
	}

	public String getpImg() {
		return pImg;
	}

	public Float getpOriginalPrice() {
		return pOriginalPrice == null ? 0 : pOriginalPrice;
	}

	public Float getpSalesPrice() {
		return pSalesPrice == null ? 0 : pSalesPrice;
	}

	public String getpTitle() {
		return pTitle;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setBeginPrice(Float beginPrice) {
		this.beginPrice = beginPrice;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPImg(String pImg) {
		this.pImg = pImg;
	}

	public void setPTitle(String pTitle) {
		this.pTitle = pTitle;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setStepPrice(Float stepPrice) {
		this.stepPrice = stepPrice;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setpActivityPrice(Float pActivityPrice) {
		this.pActivityPrice = pActivityPrice;
	}

	public void setpImg(String pImg) {
		this.pImg = pImg;
	}

	public void setpOriginalPrice(Float pOriginalPrice) {
		this.pOriginalPrice = pOriginalPrice;
	}

	public void setpSalesPrice(Float pSalesPrice) {
		this.pSalesPrice = pSalesPrice;
	}

	public void setpTitle(String pTitle) {
		this.pTitle = pTitle;
	}
}
