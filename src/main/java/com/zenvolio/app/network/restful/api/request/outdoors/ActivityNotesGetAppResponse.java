package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of the role's own notes.
 */
public class ActivityNotesGetAppResponse extends AbstractResponse {
	private List<NoteInfo> notes;

	public List<NoteInfo> getNotes() {
		return notes;
	}
}
