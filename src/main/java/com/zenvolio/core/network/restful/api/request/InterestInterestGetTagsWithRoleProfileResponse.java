/*
 * Holds the reply to InterestInterestGetTagsWithRoleProfileParam as two string lists, ret and
 * ret1, each of which stays null until its setter is called.
 */
package com.zenvolio.core.network.restful.api.request;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

public class InterestInterestGetTagsWithRoleProfileResponse extends AbstractResponse {

	private List<String> ret;
	private List<String> ret1;

	public List<String> getRet() {
		return ret;
	}

	public List<String> getRet1() {
		return ret1;
	}

	public void setRet(List<String> ret) {
		this.ret = ret;
	}

	public void setRet1(List<String> ret1) {
		this.ret1 = ret1;
	}

}
