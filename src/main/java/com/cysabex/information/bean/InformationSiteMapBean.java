/*
 * Node of a navigation tree: each entry carries its name, link and parent ID, plus a list of child
 * entries of the same type. The constructor creates the child list empty, and the getter returns
 * that same list, so adding to the returned list changes this entry directly. No other field is
 * checked or defaulted, so the strings stay null until set.
 */
package com.cysabex.information.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One site-navigation entry. A top entry may hold child entries; a child holds none.
 */
public class InformationSiteMapBean {

	private String navigationId;// 导航ID
	private String navigationName;// 导航名称
	private String linkUrl;// 链接地址
	private String parentId;// 上级导航ID
	private String createUserId;// 创建人ID
	private List<InformationSiteMapBean> childrenNavigationList;// 下级导航列表

	/**
	 * Starts with an empty child list, so callers can read its size without checking for null.
	 */
	public InformationSiteMapBean() {
		childrenNavigationList = new ArrayList<InformationSiteMapBean>();
	}

	public String getNavigationId() {
		return navigationId;
	}

	public void setNavigationId(String navigationId) {
		this.navigationId = navigationId;
	}

	public String getNavigationName() {
		return navigationName;
	}

	public void setNavigationName(String navigationName) {
		this.navigationName = navigationName;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public List<InformationSiteMapBean> getChildrenNavigationList() {
		return childrenNavigationList;
	}

	/**
	 * Replaces the list outright; passing null undoes the empty-list default, so
	 * getChildrenNavigationList can then return null and callers reading its size would fail.
	 */
	public void setChildrenNavigationList(List<InformationSiteMapBean> childrenNavigationList) {
		this.childrenNavigationList = childrenNavigationList;
	}
}
