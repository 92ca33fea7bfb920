/*
 * Holds one saved news item for a collection list: its title, image path, item id and preview
 * path. Each value is stored and returned exactly as set, with no checks or conversion.
 */
package com.cysabex.relationship.bean;

public class CollectionItemBean {

	   /** 新闻标题姓名 */
    private String title;
	
	/** 图片路径 */
	private String imagePath;
	
	/** 新闻项id */
	private String newsItemId;
	
	/** 预览路径 */
	private String newsPath;

	public String getNewsPath() {
		return newsPath;
	}

	public void setNewsPath(String newsPath) {
		this.newsPath = newsPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsItemId() {
		return newsItemId;
	}

	public void setNewsItemId(String newsItemId) {
		this.newsItemId = newsItemId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
		
	
	
}
