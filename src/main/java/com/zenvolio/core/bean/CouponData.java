/*
 * Wraps a response of a numeric code, a message and a list of coupons. Each Coupon holds
 * identifiers, names, money amounts as whole ints, counts, and four long timestamps forming a send
 * window and a validity window, plus a selection flag. Accessors return and store fields directly,
 * so values are neither copied nor checked.
 */
package com.zenvolio.core.bean;

import java.util.List;

// 优惠券
public class CouponData {
	/**
	 * Returns the stored list reference itself; null until setData runs, and edits through it
	 * change this object.
	 */
	public List<Coupon> getData() {
		return data;
	}

	public void setData(List<Coupon> data) {
		this.data = data;
	}



	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int code;
	private String message;
	private List<Coupon> data;

	public int getCode() {
		return code;
	}


	public String getMessage() {
		return message;
	}


	public void setCode(int code) {
		this.code = code;
	}


	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Static nested class, so coupons can be built without a CouponData instance.
	 */
	public static class Coupon{
		/**
		 couponDes : 测试
		 couponId : 201
		 couponMoney : 0
		 couponName : 测试
		 couponType : 1
		 createTime : 1507187659000
		 dataFlag : 1
		 receiveNum : 0
		 sendEndTime : 1507219200000
		 sendNum : 0
		 sendStartTime : 1507219200000
		 spendMoney : 0
		 updateTime : 1507187659000
		 validEndTime : 1508515200000
		 validStartTime : 1508428800000
		 */

		private String couponDes;
		/**
		 * A String, unlike the numeric fields, so compare ids with equals rather than ==.
		 */
		private String couponId;
		/**
		 * Whole numbers only; a fractional amount cannot be held in this int.
		 */
		private int couponMoney;
		private String couponName;
		private int couponType;
		private long createTime;
		private int dataFlag;
		private int receiveNum;
		/**
		 * The send pair and the valid pair are separate time ranges; nothing here checks that a
		 * start is not after its end.
		 */
		private long sendEndTime;
		private int sendNum;
		private long sendStartTime;
		private int spendMoney;
		private long updateTime;
		private long validEndTime;
		private long validStartTime;
		/**
		 * Defaults to false and changes only through setSelect.
		 */
		private boolean isSelect;
		public String getCouponDes() {
			return couponDes;
		}

		public String getCouponId() {
			return couponId;
		}

		public int getCouponMoney() {
			return couponMoney;
		}

		public String getCouponName() {
			return couponName;
		}

		public int getCouponType() {
			return couponType;
		}

		public long getCreateTime() {
			return createTime;
		}

		public int getDataFlag() {
			return dataFlag;
		}

		public int getReceiveNum() {
			return receiveNum;
		}

		public long getSendEndTime() {
			return sendEndTime;
		}

		public int getSendNum() {
			return sendNum;
		}

		public long getSendStartTime() {
			return sendStartTime;
		}

		public int getSpendMoney() {
			return spendMoney;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public long getValidEndTime() {
			return validEndTime;
		}

		public long getValidStartTime() {
			return validStartTime;
		}

		public boolean isSelect() {
			return isSelect;
		}
		public void setCouponDes(String couponDes) {
			this.couponDes = couponDes;
		}

		public void setCouponId(String couponId) {
			this.couponId = couponId;
		}

		public void setCouponMoney(int couponMoney) {
			this.couponMoney = couponMoney;
		}

		public void setCouponName(String couponName) {
			this.couponName = couponName;
		}

		public void setCouponType(int couponType) {
			this.couponType = couponType;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public void setDataFlag(int dataFlag) {
			this.dataFlag = dataFlag;
		}

		public void setReceiveNum(int receiveNum) {
			this.receiveNum = receiveNum;
		}

		/**
		 * The parameter is named select, not isSelect, so the plain assignment needs no this
		 * prefix.
		 */
		public void setSelect(boolean select) {
			isSelect = select;
		}

		public void setSendEndTime(long sendEndTime) {
			this.sendEndTime = sendEndTime;
		}

		public void setSendNum(int sendNum) {
			this.sendNum = sendNum;
		}

		public void setSendStartTime(long sendStartTime) {
			this.sendStartTime = sendStartTime;
		}

		public void setSpendMoney(int spendMoney) {
			this.spendMoney = spendMoney;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public void setValidEndTime(long validEndTime) {
			this.validEndTime = validEndTime;
		}

		public void setValidStartTime(long validStartTime) {
			this.validStartTime = validStartTime;
		}
	}

}
