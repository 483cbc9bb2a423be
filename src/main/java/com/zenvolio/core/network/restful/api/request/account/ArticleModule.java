/*
 * Maps one article module from JSON through Gson, turning the snake_case keys module_id,
 * module_name and module_type into camelCase fields while p and tags keep their names.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleModule {
	/**
	 * The int fields read 0 when unset, whereas the string and list fields read null.
	 */
	@SerializedName("module_id")
	private int moduleId;
	@SerializedName("module_name")
	private String moduleName;
	@SerializedName("module_type")
	private int moduleType;
	@SerializedName("p")
	private String p;
	@SerializedName("tags")
	private List<String> tags;

	public int getModuleId() {
		return moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public int getModuleType() {
		return moduleType;
	}

	public String getP() {
		return p;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public void setP(String p) {
		this.p = p;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

}
