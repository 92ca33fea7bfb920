/*
 * Holds one news item: title, image, path, id, type code and two flags. The flag setters take an
 * int, while the getters return a boolean. InformationChildDao fills only the title, image, path
 * and id from its table, so type and both flags keep their defaults on cached items.
 */
package com.cysabex.information.bean;

public class InformationInfoBean {
	
	private String newsTitle;//标题
	private String newsImage;//图片
	private String newsPath;//路径
	private String newsItemId;//每条详情的ID
	private int newsType;//1行业资讯 2团队资讯
	private boolean isCollected;//是否被收藏
	private boolean canShare;//是否可以分享
	
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	
	public String getNewsImage() {
		return newsImage;
	}
	public void setNewsImage(String newsImage) {
		this.newsImage = newsImage;
	}
	
	
	
	public int getNewsType() {
		return newsType;
	}
	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}
	
	public String getNewsPath() {
		return newsPath;
	}
	public void setNewsPath(String newsPath) {
		this.newsPath = newsPath;
	}
	
	
	public String getNewsItemId() {
		return newsItemId;
	}
	public void setNewsItemId(String newsItemId) {
		this.newsItemId = newsItemId;
	}
	
	public boolean isCollected() {
		return isCollected;
	}
	/**
	 * Only 1 becomes true; 0, 2 or any other value becomes false. The same rule applies in
	 * setCanShare.
	 */
	public void setCollected(int isCollected) {
		this.isCollected = isCollected==1;//是否被收藏
	}
	public boolean isCanShare() {
		return canShare;
	}
	public void setCanShare(int canShare) {
		this.canShare = canShare==1;//是否可以分享
	}
	
}
