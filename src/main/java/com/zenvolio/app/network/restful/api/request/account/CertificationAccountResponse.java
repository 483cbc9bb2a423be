/*
 * Response body holding one certification application record in its data field, read and written
 * through a plain accessor pair.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.app.module.base.bean.CertificationApplyBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

public class CertificationAccountResponse extends AbstractResponse {

	private CertificationApplyBean data;

	public CertificationApplyBean getData() {
		return data;
	}

	public void setData(CertificationApplyBean data) {
		this.data = data;
	}

}
