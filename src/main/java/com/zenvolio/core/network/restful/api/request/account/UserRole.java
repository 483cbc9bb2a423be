/*
 * Gson model of one role profile, also implementing Serializable so it can be written with Java
 * serialization. Fields with @SerializedName map to the JSON keys named there, while the rest are
 * matched by their own field names. Each accessor is a plain getter or setter on one field.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, including interest, so an Interest value
 * that is not Serializable makes writing a role fail with NotSerializableException.
 */
public class UserRole implements Serializable {
    @SerializedName("background_img_path")
    private String backgroundImgPath;
    /**
     * Primitive fields such as birthdate, level, sex, status and type read as 0 when their keys
     * are absent, so a 0 may mean either a sent zero or no value at all.
     */
    @SerializedName("birthdate")
    private long birthdate;
    private long departmentId;
    private String departmentName;
    private int departmentRole;
    private String departmentRoleName;
    private long flag;
    @SerializedName("id")
    private long id;

    @SerializedName("img_path")
    private String imgPath;

    /**
     * Nested object parsed from the "interest" key; it stays null when that key is missing, and
     * Gson fills interestId and interestName separately, so they are not derived from it.
     */
    @SerializedName("interest")
    private Interest interest;

    @SerializedName("interest_id")
    private long interestId;

    @SerializedName("interest_name")
    private String interestName;

    @SerializedName("is_follow")
    private boolean isFollow;

    @SerializedName("is_follower")
    private boolean isFollower;

    @SerializedName("is_friend")
    private boolean isFriend;

    /**
     * The key is "isSeller", in camel case, unlike its neighbours "is_follow", "is_follower" and
     * "is_friend".
     */
    @SerializedName("isSeller")
    private boolean isSeller;

    @SerializedName("label")
    private String label;

    @SerializedName("level")
    private int level;
    /**
     * loginName, point, invalidTime and vipLevel are also unannotated, so they too are read from
     * keys named like the fields.
     */
    private String loginName;

    @SerializedName("nickname")
    private String nickname;
    private int point;

    @SerializedName("role_public")
    private boolean rolePublic;

    @SerializedName("sex")
    private int sex;

    @SerializedName("signature")
    private String signature;

    @SerializedName("status")
    private int status;

    @SerializedName("tags")
    private String tags;

    @SerializedName("type")
    private int type;

    @SerializedName("uid")
    private long uid;
    private long invalidTime;
    private int vipLevel;


    
    public String getBackgroundImgPath() {
		return backgroundImgPath;
	}

	public long getBirthdate() {
		return birthdate;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public int getDepartmentRole() {
		return departmentRole;
	}

	public String getDepartmentRoleName() {
		return departmentRoleName;
	}

	public long getFlag() {
		return flag;
	}

	public long getId() {
		return id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public Interest getInterest() {
		return interest;
	}

	public long getInterestId() {
		return interestId;
	}

	public String getInterestName() {
		return interestName;
	}

	public long getInvalidTime() {
		return invalidTime;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getNickname() {
		return nickname;
	}

	public int getPoint() {
		return point;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public int getStatus() {
		return status;
	}

	public String getTags() {
		return tags;
	}

	public int getType() {
		return type;
	}

	public long getUid() {
		return uid;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public boolean isFollower() {
		return isFollower;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public boolean isRolePublic() {
		return rolePublic;
	}

	public boolean isSeller() {
		return isSeller;
	}

	public void setBackgroundImgPath(String backgroundImgPath) {
		this.backgroundImgPath = backgroundImgPath;
	}

	public void setBirthdate(long birthdate) {
		this.birthdate = birthdate;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setDepartmentRole(int departmentRole) {
		this.departmentRole = departmentRole;
	}

	public void setDepartmentRoleName(String departmentRoleName) {
		this.departmentRoleName = departmentRoleName;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	/**
	 * setFollow, setFollower, setFriend and setSeller write the is-prefixed fields. Gson fills
	 * fields by reflection, so renaming these methods does not change parsing, but renaming an
	 * unannotated field such as loginName would change the JSON key it reads.
	 */
	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public void setFollower(boolean isFollower) {
		this.isFollower = isFollower;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setInterest(Interest interest) {
		this.interest = interest;
	}

	public void setInterestId(long interestId) {
		this.interestId = interestId;
	}

	public void setInterestName(String interestName) {
		this.interestName = interestName;
	}

	public void setInvalidTime(long invalidTime) {
		this.invalidTime = invalidTime;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setRolePublic(boolean rolePublic) {
		this.rolePublic = rolePublic;
	}

	public void setSeller(boolean isSeller) {
		this.isSeller = isSeller;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
}
