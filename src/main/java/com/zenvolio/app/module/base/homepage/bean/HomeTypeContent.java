/*
 * One home page section: a type code, its item list, an optional title and tail, and further
 * metadata, all set through setters. HomeAdapter2 reads the type to choose one layout for every
 * row and the content list for the row count and items, treating a null list as empty.
 */
package com.zenvolio.app.module.base.homepage.bean;

import java.util.List;

public class HomeTypeContent {


	private long id;
	private long iid;
	/**
	 * Mapped by HomeAdapter2, for example 3 to view type 1 and 8 or 19 to view type 5.
	 */
	private int type;
	private List<HomeItemContent> content;
	private int status;
	private HomeTitle title;
	private HomeTail tail;
	private long create_time;
	private int sortNum;
	private boolean isSlide;
	/**
	 * A second item list kept apart from content; HomeAdapter2 does not read it.
	 */
	private List<HomeItemContent> tailContent;
	private float percent;

	public List<HomeItemContent> getContent() {
		return content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public long getId() {
		return id;
	}

	public long getIid() {
		return iid;
	}

	public float getPercent() {
		return percent;
	}

	public int getSortNum() {
		return sortNum;
	}

	public int getStatus() {
		return status;
	}

	public HomeTail getTail() {
		return tail;
	}

	public List<HomeItemContent> getTailContent() {
		return tailContent;
	}

	public HomeTitle getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isSlide() {
		return isSlide;
	}

	public void setContent(List<HomeItemContent> content) {
		this.content = content;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIid(long iid) {
		this.iid = iid;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * The field is isSlide, but its setter is named setSlide.
	 */
	public void setSlide(boolean slide) {
		isSlide = slide;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTail(HomeTail tail) {
		this.tail = tail;
	}

	public void setTailContent(List<HomeItemContent> tailContent) {
		this.tailContent = tailContent;
	}

	public void setTitle(HomeTitle title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}
}
