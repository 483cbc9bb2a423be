/*
 * Holds one filter category: id, name, parent id, parent flag, sort order, status and timestamps,
 * plus an icon and remark of type Object. Accessors read and write the fields directly with no
 * checks.
 */
package com.zenvolio.core.bean;

public class Filter {

	/**
	 * cid : 12
	 * cname : 品牌
	 * createTime : 1440834655000
	 * icon : null
	 * isParent : 0
	 * parentId : 11
	 * remark : null
	 * sortOrder : 1
	 * status : 1
	 * updateTime : 1440834655000
	 */

	private int cid;
	private String cname;
	private long createTime;
	/**
	 * Declared as Object, so any value, including null, can be stored; callers must check its type
	 * before casting.
	 */
	private Object icon;
	/**
	 * An int flag rather than boolean; the class gives no meaning to its values.
	 */
	private int isParent;
	/**
	 * A plain int; nothing here links it to another Filter.
	 */
	private int parentId;
	private Object remark;
	/**
	 * Stored only; the class does no sorting itself.
	 */
	private int sortOrder;
	private int status;
	private long updateTime;

	public int getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public long getCreateTime() {
		return createTime;
	}

	public Object getIcon() {
		return icon;
	}

	public int getIsParent() {
		return isParent;
	}

	public int getParentId() {
		return parentId;
	}

	public Object getRemark() {
		return remark;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getStatus() {
		return status;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setIcon(Object icon) {
		this.icon = icon;
	}

	public void setIsParent(int isParent) {
		this.isParent = isParent;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setRemark(Object remark) {
		this.remark = remark;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
