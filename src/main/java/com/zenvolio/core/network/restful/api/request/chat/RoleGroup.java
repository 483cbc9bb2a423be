/*
 * Plain data object for a role group as read or written by Gson. Each @SerializedName key equals
 * its field name, so renaming a Java field does not change the JSON key.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.google.gson.annotations.SerializedName;

public class RoleGroup {

	@SerializedName("cid")
    private java.lang.String  cid;
	@SerializedName("groupDefaultName")
    private java.lang.String groupDefaultName;
	
	@SerializedName("groupImgPath")
    private java.lang.String groupImgPath;
	
	@SerializedName("groupName")
    private java.lang.String groupName;
	
	/**
	 * id and rid are primitive long, so when the JSON omits them they stay 0 rather than null,
	 * while the String fields stay null. cid is a String here, as in the role-group request
	 * classes, while the club member list request carries it as Long.
	 */
	@SerializedName("id")
    private long id;
	
	@SerializedName("rid")
    private long rid;
	
    public java.lang.String getCid() {
		return cid;
	}
	public java.lang.String getGroupDefaultName() {
		return groupDefaultName;
	}
	public java.lang.String getGroupImgPath() {
		return groupImgPath;
	}
	public java.lang.String getGroupName() {
		return groupName;
	}
	public long getId() {
		return id;
	}
	public long getRid() {
		return rid;
	}
	public void setCid(java.lang.String cid) {
		this.cid = cid;
	}
	public void setGroupDefaultName(java.lang.String groupDefaultName) {
		this.groupDefaultName = groupDefaultName;
	}
	public void setGroupImgPath(java.lang.String groupImgPath) {
		this.groupImgPath = groupImgPath;
	}
	public void setGroupName(java.lang.String groupName) {
		this.groupName = groupName;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setRid(long rid) {
		this.rid = rid;
	}
	
	
    
}
