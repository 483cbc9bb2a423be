/*
 * Response body carrying a page of NoteInfo entries and the ArticleBanner list; it has no setters,
 * so both fields are filled only when the reply is deserialised.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of travel notes, with the module's banners.
 */
public class ActivityNoteListAppResponse extends AbstractResponse {
	private List<NoteInfo> notes;
	private List<ArticleBanner> banners;

	public List<NoteInfo> getNotes() {
		return notes;
	}

	public List<ArticleBanner> getBanners() {
		return banners;
	}
}
