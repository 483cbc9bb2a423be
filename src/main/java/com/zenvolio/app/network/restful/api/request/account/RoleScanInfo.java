/*
 * Plain holder for a scanned role's profile. It does not extend AbstractResponse and is carried
 * inside UsersRoleScanIdResponse. It has getters only, and each returns its field unchanged.
 */
package com.zenvolio.app.network.restful.api.request.account;

/**
 * The role a scanned QR card names, as /v1/users/role/scan/id returns it.
 */
public class RoleScanInfo {
	private long id;
	private long uid;
	private String nickname;
	private String imgPath;
	private long interestId;
	private String interestName;
	private String label;
	private String signature;
	/**
	 * sex, friendType and operateType are raw int codes; this class defines none of their
	 * meanings.
	 */
	private int sex;
	private int friendType;
	private int operateType;

	public int getFriendType() {
		return friendType;
	}

	public long getId() {
		return id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public long getInterestId() {
		return interestId;
	}

	public String getInterestName() {
		return interestName;
	}

	public String getLabel() {
		return label;
	}

	public String getNickname() {
		return nickname;
	}

	public int getOperateType() {
		return operateType;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public long getUid() {
		return uid;
	}

}
