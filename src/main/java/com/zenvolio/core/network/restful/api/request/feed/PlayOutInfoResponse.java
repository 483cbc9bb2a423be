package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.feed.bean.PlayOutBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

public class PlayOutInfoResponse extends AbstractResponse{

	// field names match the JSON keys of the server response
	private boolean t1 ;
	/**
	 * t2 stays null when never set, while the primitive t1 defaults to false.
	 */
	private PlayOutBean t2 ;
	public PlayOutBean getT2() {
		return t2;
	}
	public boolean isT1() {
		return t1;
	}
	public void setT2(PlayOutBean t2) {
		this.t2 = t2;
	}
	public void setT1(boolean t1) {
		this.t1 = t1;
	}
	
}
