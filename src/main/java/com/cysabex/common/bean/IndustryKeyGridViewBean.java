/*
 * Plain data holder for one grid entry: an image resource id, a title and a background color int,
 * each stored and read back through its own setter and getter.
 */
package com.cysabex.common.bean;

/**
 * 行业快捷入口宫格项：图标、标题、背景色
 */
public class IndustryKeyGridViewBean {

	private int resourceId;
	private String title;
	private int bacgroundCoror;

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBacgroundCoror() {
		return bacgroundCoror;
	}

	public void setBacgroundCoror(int bacgroundCoror) {
		this.bacgroundCoror = bacgroundCoror;
	}
}
