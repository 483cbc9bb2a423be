/*
 * Holds one attached item of an Information entry: a url, a desc, a thumbnail and a long durTime,
 * each set and read directly with no checks.
 */
package com.zenvolio.core.information.bean;

public class InformationObj {
	private String url;
	private String desc;
	private String thumbnail;
	private long durTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getDurTime() {
		return durTime;
	}

	public void setDurTime(long durTime) {
		this.durTime = durTime;
	}

}
