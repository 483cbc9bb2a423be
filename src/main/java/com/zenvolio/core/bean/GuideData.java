/*
 * Wraps a response of a numeric code, a message and a single Guide holding an action string, an
 * id, a url and two timestamps. All accessors pass values through unchanged, so data is null until
 * set and getUrl has no fallback.
 */
package com.zenvolio.core.bean;

// 新手指南
public class GuideData {
	private int code;
	private Guide data;
	private String message;

	public int getCode() {
		return code;
	}

	public Guide getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(Guide data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Static nested class, so a Guide can exist without a GuideData.
	 */
	public static class Guide {
		private String action;
		private long createTime;
		private int id;
		private long updateTime;
		private String url;

		public String getAction() {
			return action;
		}

		public long getCreateTime() {
			return createTime;
		}

		public int getId() {
			return id;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public String getUrl() {
			return url;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
