/*
 * Carries a response envelope of a numeric code, a message and one auction record. The record
 * (DataBean) keeps its prices and the original price as strings, begin and end times as nullable
 * Long, and a list of bid entries. Each bid entry stores an integer status that getStatusStr turns
 * into a short display label. Nothing here parses, validates or orders the data; fields hold
 * exactly what the setters were given.
 */
package com.zenvolio.core.bean;

import java.util.List;

// 查看活动
public class AuctionData {
	/**
	 * Primitive int, so a missing code reads as 0.
	 */
	private int code;
	private String message;
	/**
	 * Stays null until setData is called; callers must check before reading nested fields.
	 */
	private DataBean data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	public DataBean getData() {
		return data;
	}

	public void setCode(int mCode) {
		this.code = mCode;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public void setMessage(String mMessage) {
		this.message = mMessage;
	}

	/**
	 * Static nested class, so it can be created without an enclosing AuctionData instance.
	 */
	public static class DataBean {
		/**
		 aid : 347
		 beginPrice : 422.0
		 beginTime : null
		 createTime : 1500010111000
		 currentPrice : 422.0
		 endTime : null
		 id : 47
		 mkUserBiddingInfoList : [{"bid":156,"createTime":1500279033000,"id":50,"isPay":0,"message":"请尽快支付","pid":47,"price":"449.2","status":2,"uid":1203,"updateTime":1500279033000},{"bid":172,"createTime":1500106593000,"id":48,"isPay":0,"message":"请尽快支付","pid":47,"price":"422.0","status":1,"uid":1210,"updateTime":1500106593000}]
		 pSalesPrice : 0.002
		 pTitle : 【保时捷】保时捷S级
		 pid : 1
		 ppOriginalPricpOriginalPrice : 31311.0
		 stepPrice : 27.2
		 updateTime : 1500010111000
		 */

		private int aid;
		/**
		 * Prices are text such as "422.0"; callers must parse them before any arithmetic, and a
		 * null or non-numeric value is not handled here.
		 */
		private String beginPrice;
		/**
		 * Boxed Long so the time can be null; unboxing the getter's result into a long without a
		 * check would throw.
		 */
		private Long beginTime;
		/**
		 * Primitive, unlike beginTime and endTime, so it is never null and defaults to 0.
		 */
		private long createTime;
		private String currentPrice;
		private Long endTime;
		private int id;
		private String pImg;
		private String pSalesPrice;
		private String pTitle;
		private String pid;
		/**
		 * Read and written only through getPpOriginalPricpOriginalPrice and its setter; stored as
		 * text like the other prices.
		 */
		private String ppOriginalPricpOriginalPrice;
		private String stepPrice;
		private long updateTime;
		/**
		 * The list reference is stored and returned as is, so it is null when unset and changes
		 * made through it are seen by this object.
		 */
		private List<MkUserBiddingInfoListBean> mkUserBiddingInfoList;

		public int getAid() {
			return aid;
		}

		public String getBeginPrice() {
			return beginPrice;
		}

		public Long getBeginTime() {
			return beginTime;
		}

		public long getCreateTime() {
			return createTime;
		}

		public String getCurrentPrice() {
			return currentPrice;
		}

		public Long getEndTime() {
			return endTime;
		}

		public int getId() {
			return id;
		}

		public String getPImg() {
			return pImg;
		}

		public String getPSalesPrice() {
			return pSalesPrice;
		}

		public String getPTitle() {
			return pTitle;
		}

		public String getPid() {
			return pid;
		}

		public String getPpOriginalPricpOriginalPrice() {
			return ppOriginalPricpOriginalPrice;
		}

		public String getStepPrice() {
			return stepPrice;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public void setAid(int mAid) {
			this.aid = mAid;
		}

		public void setBeginPrice(String mBeginPrice) {
			this.beginPrice = mBeginPrice;
		}

		public void setBeginTime(Long mBeginTime) {
			this.beginTime = mBeginTime;
		}

		public void setCreateTime(long mCreateTime) {
			this.createTime = mCreateTime;
		}

		public void setCurrentPrice(String mCurrentPrice) {
			this.currentPrice = mCurrentPrice;
		}

		public void setEndTime(Long mEndTime) {
			this.endTime = mEndTime;
		}

		public void setId(int mId) {
			this.id = mId;
		}

		public void setPImg(String mPImg) {
			this.pImg = mPImg;
		}

		public void setPSalesPrice(String mPSalesPrice) {
			this.pSalesPrice = mPSalesPrice;
		}

		public void setPTitle(String mPTitle) {
			this.pTitle = mPTitle;
		}

		public void setPid(String mPid) {
			this.pid = mPid;
		}

		public void setPpOriginalPricpOriginalPrice(String mPpOriginalPricpOriginalPrice) {
			this.ppOriginalPricpOriginalPrice = mPpOriginalPricpOriginalPrice;
		}

		public void setStepPrice(String mStepPrice) {
			this.stepPrice = mStepPrice;
		}

		public void setUpdateTime(long mUpdateTime) {
			this.updateTime = mUpdateTime;
		}

		public List<MkUserBiddingInfoListBean> getMkUserBiddingInfoList() {
			return mkUserBiddingInfoList;
		}

		public void setMkUserBiddingInfoList(List<MkUserBiddingInfoListBean> mkUserBiddingInfoList) {
			this.mkUserBiddingInfoList = mkUserBiddingInfoList;
		}

		/**
		 * One bid in the record's bid list; price is kept as text and status is an int code.
		 */
		public static class MkUserBiddingInfoListBean {
			/**
			 bid : 156
			 createTime : 1500279033000
			 id : 50
			 isPay : 0
			 message : 请尽快支付
			 pid : 47
			 price : 449.2
			 status : 2
			 uid : 1203
			 updateTime : 1500279033000
			 */

			private int bid;
			private int pid;
			private long createTime;
			private int id;
			private int isPay;
			private String message;
			private String price;
			private int status;
			private int uid;
			private long updateTime;
			/**
			 * Plain string with no default; null until setUsername is called.
			 */
			private String username;

			public int getBid() {
				return bid;
			}

			public long getCreateTime() {
				return createTime;
			}

			public int getId() {
				return id;
			}

			public int getIsPay() {
				return isPay;
			}

			public String getMessage() {
				return message;
			}

			public int getPid() {
				return pid;
			}

			public String getPrice() {
				return price;
			}

			public int getStatus() {
				return status;
			}

			public int getUid() {
				return uid;
			}

			public long getUpdateTime() {
				return updateTime;
			}

			public String getUsername() {
				return username;
			}

			public void setBid(int mBid) {
				this.bid = mBid;
			}

			public void setCreateTime(long mCreateTime) {
				this.createTime = mCreateTime;
			}

			public void setId(int mId) {
				this.id = mId;
			}

			public void setIsPay(int mIsPay) {
				this.isPay = mIsPay;
			}

			public void setMessage(String mMessage) {
				this.message = mMessage;
			}

			public void setPid(int mPid) {
				this.pid = mPid;
			}

			public void setPrice(String mPrice) {
				this.price = mPrice;
			}

			public void setStatus(int mStatus) {
				this.status = mStatus;
			}

			public void setUid(int mUid) {
				this.uid = mUid;
			}

			public void setUpdateTime(long mUpdateTime) {
				this.updateTime = mUpdateTime;
			}

			public void setUsername(String mUsername) {
				this.username = mUsername;
			}

			/**
			 * Returns a label for status 1 to 4, e.g. status 2 gives "落后"; any other value,
			 * including the default 0, gives an empty string, never null.
			 */
			public String getStatusStr(){
				String statusStr="";
				// No default branch, so unmatched codes leave statusStr as the empty string set
				// above.
				switch (status){
					case 1:
						statusStr="领先";
						break;
					case 2:
						statusStr="落后";
						break;
					case 3:
						statusStr="成功";
						break;
					case 4:
						statusStr="失败";
						break;

				}
				return statusStr;
			}
		}
	}
}
