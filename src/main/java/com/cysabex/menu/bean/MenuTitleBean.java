/*
 * Pairs one side-menu row's title with the drawable resource id of its icon; the id is 0 until it
 * is set.
 */
package com.cysabex.menu.bean;

/**
 * 侧滑菜单的一行：标题和图标
 */
public class MenuTitleBean {
	// 标题
	private String title;
	// 图标资源id
	private int imageId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
}
