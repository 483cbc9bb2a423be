/*
 * Gson model of one contact entry, with the JSON key for each field given by its @SerializedName
 * and a plain getter and setter around each field.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.google.gson.annotations.SerializedName;

public class UserContacts {

	@SerializedName("contacts_name")
	private String contactsName;
	@SerializedName("head_img")
	private String headImg;
	@SerializedName("imei")
	private String imei;
	/**
	 * Primitive boolean and long fields read as false or 0 when their key is absent, so a missing
	 * value cannot be told apart from a real false or zero.
	 */
	@SerializedName("is_follower")
	private boolean isFollower;
	/**
	 * This key is "isFriend", in camel case rather than the snake case used by the other keys, so
	 * the JSON must use that exact spelling.
	 */
	@SerializedName("isFriend")
	private boolean isFriend;
	@SerializedName("login_mobile")
	private String loginMobile;
	@SerializedName("mobile")
	private String mobile;
	@SerializedName("nickname")
	private String nickname;
	@SerializedName("rid")
	private long rid;
	@SerializedName("uid")
	private long uid;
	
	public String getContactsName() {
		return contactsName;
	}
	
	public String getHeadImg() {
		return headImg;
	}
	
	public String getImei() {
		return imei;
	}
	
	public String getLoginMobile() {
		return loginMobile;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public long getRid() {
		return rid;
	}

	public long getUid() {
		return uid;
	}

	public boolean isFollower() {
		return isFollower;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}
	
	/**
	 * The setters for the two flags drop the "is" prefix to match the isFollower and isFriend
	 * getters; Gson sets the fields directly and does not go through them.
	 */
	public void setFollower(boolean isFollower) {
		this.isFollower = isFollower;
	}
	
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
	
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLoginMobile(String loginMobile) {
		this.loginMobile = loginMobile;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
