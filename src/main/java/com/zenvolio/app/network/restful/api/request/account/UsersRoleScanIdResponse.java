/*
 * Wraps the scanned role, and getRoleScanInfo returns the RoleScanInfo read from the reply without
 * a copy or check.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of /v1/users/role/scan/id.
 */
public class UsersRoleScanIdResponse extends AbstractResponse {
	private RoleScanInfo roleScanInfo;

	public RoleScanInfo getRoleScanInfo() {
		return roleScanInfo;
	}

}
