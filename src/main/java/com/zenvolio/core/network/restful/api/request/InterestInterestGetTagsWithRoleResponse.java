/*
 * Holds a tags-with-role reply as a list of InterestTagBean objects in t1 and a list of plain
 * strings in t2; neither list is created here, so each stays null until set.
 */
package com.zenvolio.core.network.restful.api.request;

import com.zenvolio.core.bean.InterestTagBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

public class InterestInterestGetTagsWithRoleResponse extends AbstractResponse {

	private List<InterestTagBean> t1;
	private List<String> t2;

	public List<InterestTagBean> getT1() {
		return t1;
	}

	public List<String> getT2() {
		return t2;
	}

	public void setT1(List<InterestTagBean> t1) {
		this.t1 = t1;
	}

	public void setT2(List<String> t2) {
		this.t2 = t2;
	}

}
