/*
 * Plain data holder for one recommended search item, with a getter and a setter for every field
 * and no other logic. All fields except the six strings are primitives, so an unset number reads
 * as 0, isPraise reads as false and an unset string reads as null.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

/**
 * One recommended item of the search page; also kept in the HotRecommend table
 * (HotRecommendCache copies every field both ways).
 */
public class HotObj {
	private long id;
	private long createTime;
	private String desc;
	private long iid;
	private String img;
	private String imgPath;
	private String iname;
	/**
	 * Read through isPraise() and written through setPraise(boolean); the accessor names drop the
	 * field's own "is" prefix.
	 */
	private boolean isPraise;
	private String nickName;
	/**
	 * praiseNum and readNum are ints with setters, so a local count can be changed without
	 * fetching the item again.
	 */
	private int praiseNum;
	private int readNum;
	private String title;
	/**
	 * A bare int with no constants here; its meaning is set by the code that fills it and reads
	 * it.
	 */
	private int type;
	private long senderRid;

	public long getCreateTime() {
		return createTime;
	}

	public String getDesc() {
		return desc;
	}

	public long getId() {
		return id;
	}

	public long getIid() {
		return iid;
	}

	public String getImg() {
		return img;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getIname() {
		return iname;
	}

	public String getNickName() {
		return nickName;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public long getSenderRid() {
		return senderRid;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIid(long iid) {
		this.iid = iid;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public void setSenderRid(long senderRid) {
		this.senderRid = senderRid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

}
