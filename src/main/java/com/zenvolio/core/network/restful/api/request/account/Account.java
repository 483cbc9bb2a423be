/*
 * Maps an account record to and from JSON through Gson, with each @SerializedName key equal to its
 * field name; being Serializable, instances can also go through Java serialization.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account implements Serializable {
	@SerializedName("accountType")
	private String accountType;
	/**
	 * id and uid are primitive, so an unset value reads as 0, not null.
	 */
	@SerializedName("id")
	private long id;
	@SerializedName("loginName")
	private String loginName;
	@SerializedName("uid")
	private long uid;

	public String getAccountType() {
		return accountType;
	}

	public long getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public long getUid() {
		return uid;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}
