/*
 * Holds one operation-activity entry: an int id, a con string, a description, an image address and
 * p. Accessors store and return fields unchanged.
 */
package com.zenvolio.core.bean;

// 运营活动中的活动
public class OperateAction {
	/**
	 * Primitive int, so it reads 0 when unset, while the String p stays null.
	 */
	private int aid;
	private String con;
	private String desc;
	private String imgUrl;
	private String p;//运营活动中，点击跳转的mPId

	public int getAid() {
		return aid;
	}

	public String getCon() {
		return con;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getP() {
		return p;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setP(String p) {
		this.p = p;
	}
}
