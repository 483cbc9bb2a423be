/*
 * Holds a sign-in reply as one SignInBean in t1 and a list of SignInDetailsBean entries in t2; t2
 * is declared below its getter, which Java permits, and both stay null until set.
 */
package com.zenvolio.core.network.restful.api.request;

import com.zenvolio.core.bean.SignInBean;
import com.zenvolio.core.bean.SignInDetailsBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

public class SignInResponse extends AbstractResponse {

	private SignInBean t1;

	public SignInBean getT1() {
		return t1;
	}

	public List<SignInDetailsBean> getT2() {
		return t2;
	}

	private List<SignInDetailsBean> t2;

	public void setT1(SignInBean t1) {
		this.t1 = t1;
	}

	public void setT2(List<SignInDetailsBean> t2) {
		this.t2 = t2;
	}
}
