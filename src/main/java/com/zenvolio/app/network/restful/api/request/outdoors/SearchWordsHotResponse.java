package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of /v1/search/words/hot: the hot search words.
 */
public class SearchWordsHotResponse extends AbstractResponse {
	private List<String> ret;

	public List<String> getRet() {
		return ret;
	}

}
