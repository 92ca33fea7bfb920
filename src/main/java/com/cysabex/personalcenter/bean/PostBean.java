/*
 * Serializable pair of an organization name and a position name, used for each of the user's
 * platform, current-team and managed-team positions; both strings are stored without checks.
 */
package com.cysabex.personalcenter.bean;

import java.io.Serializable;

/**
 * 职位（平台职位、当前团队职位、管理团队职位）
 */
public class PostBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 组织名称 */
	private String organizeName;

	/** 职位名称 */
	private String positionName;

	public String getOrganizeName() {
		return organizeName;
	}

	public void setOrganizeName(String organizeName) {
		this.organizeName = organizeName;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
}
