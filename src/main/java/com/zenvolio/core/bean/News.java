/*
 * Holds one article summary (thumbnail, description, id, title and interest name), all as strings.
 * The snake_case field names carry into the accessor names, e.g. getArticle_id reads article_id.
 * Accessors pass values through unchanged.
 */
package com.zenvolio.core.bean;

// 所有最新文章
public class News {
	private String article_thumbnail;
	private String article_desc;
	/**
	 * The id is a String, so compare with equals rather than ==.
	 */
	private String article_id;
	private String article_title;
	private String interest_name;
	public String getArticle_desc() {
		return article_desc;
	}
	public String getArticle_id() {
		return article_id;
	}
	public String getArticle_thumbnail() {
		return article_thumbnail;
	}
	public String getArticle_title() {
		return article_title;
	}

	public String getInterest_name() {
		return interest_name;
	}

	public void setArticle_desc(String article_desc) {
		this.article_desc = article_desc;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public void setArticle_thumbnail(String article_thumbnail) {
		this.article_thumbnail = article_thumbnail;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public void setInterest_name(String interest_name) {
		this.interest_name = interest_name;
	}
}
