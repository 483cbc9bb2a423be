/*
 * Plain data object for a club, parsed by Gson from snake_case JSON, with getters and setters and
 * no other logic. Each @SerializedName key maps one JSON field to its camelCase Java name. All
 * numeric fields are primitives, so a missing key leaves 0, while a missing string stays null.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.google.gson.annotations.SerializedName;

public class Club {

    @SerializedName("announcement")
	private String announcement;

    /**
     * The JSON key is club_code while the field is clubCode. When renaming fields, only the
     * annotation string has to match the server's key.
     */
    @SerializedName("club_code")
	private String clubCode;

    @SerializedName("club_desc")
	private String clubDesc;

    @SerializedName("club_name")
	private String clubName;

    /**
     * createDate and noticeTime are long and are stored exactly as the JSON gives them; this class
     * does no conversion.
     */
    @SerializedName("create_date")
	private long createDate;

    /**
     * feedNum, memberNum, picturesNum and videosNum are int counts stored as received. Nothing in
     * this class recalculates them when members or media change.
     */
    @SerializedName("feed_num")
	private int feedNum;

    @SerializedName("id")
	private long id;

    @SerializedName("img_path")
	private String imgPath;

    /**
     * intoType, status, type and useRoleClubRole are int codes. This class stores them without
     * checking their range.
     */
    @SerializedName("into_type")
	private int intoType;

    /**
     * latitude and longitude are float, not double, so coordinates read from JSON are kept only to
     * float precision, about seven significant digits.
     */
    @SerializedName("latitude")
	private float latitude;

    @SerializedName("loc")
	private String loc;

    @SerializedName("longitude")
	private float longitude;

    @SerializedName("member_num")
	private int memberNum;

    /**
     * noticeImg, like imgPath, is a string kept as received, with no check on its format.
     */
    @SerializedName("notice_img")
	private String noticeImg;

    @SerializedName("notice_time")
	private long noticeTime;

    @SerializedName("pictures_num")
	private int picturesNum;

    @SerializedName("status")  //群状态
	private int status;

    @SerializedName("type")
	private int type;

    @SerializedName("use_role_club_role")
	private int useRoleClubRole;

    @SerializedName("videos_num")
	private int videosNum;

	public String getAnnouncement() {
		return announcement;
	}
	public String getClubCode() {
		return clubCode;
	}
	public String getClubDesc() {
		return clubDesc;
	}
	public String getClubName() {
		return clubName;
	}
	public long getCreateDate() {
		return createDate;
	}
	public int getFeedNum() {
		return feedNum;
	}
	public long getId() {
		return id;
	}
	public String getImgPath() {
		return imgPath;
	}
	public int getIntoType() {
		return intoType;
	}
	public float getLatitude() {
		return latitude;
	}
	public String getLoc() {
		return loc;
	}
	public float getLongitude() {
		return longitude;
	}
	public int getMemberNum() {
		return memberNum;
	}
	public String getNoticeImg() {
		return noticeImg;
	}
	public long getNoticeTime() {
		return noticeTime;
	}
	public int getPicturesNum() {
		return picturesNum;
	}
	public int getStatus() {
		return status;
	}
	public int getType() {
		return type;
	}
	public int getUseRoleClubRole() {
		return useRoleClubRole;
	}
	public int getVideosNum() {
		return videosNum;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public void setClubCode(String clubCode) {
		this.clubCode = clubCode;
	}
	public void setClubDesc(String clubDesc) {
		this.clubDesc = clubDesc;
	}
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setFeedNum(int feedNum) {
		this.feedNum = feedNum;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public void setIntoType(int intoType) {
		this.intoType = intoType;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public void setLoc(String loc) {
		this.loc = loc;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}
	public void setNoticeImg(String noticeImg) {
		this.noticeImg = noticeImg;
	}
	public void setNoticeTime(long noticeTime) {
		this.noticeTime = noticeTime;
	}
	public void setPicturesNum(int picturesNum) {
		this.picturesNum = picturesNum;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUseRoleClubRole(int useRoleClubRole) {
		this.useRoleClubRole = useRoleClubRole;
	}
	public void setVideosNum(int videosNum) {
		this.videosNum = videosNum;
	}

}
