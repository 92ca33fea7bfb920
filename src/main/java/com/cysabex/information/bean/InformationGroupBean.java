/*
 * Holds one news group: an id, a release time as a long, a type code (1 for industry news, 2 for
 * team news, per the field comment) and the items in that group. The constructor starts the item
 * list empty, so callers can add items without a null check unless setNewsItemList is later given
 * null.
 */
package com.cysabex.information.bean;

import java.util.ArrayList;
import java.util.List;

public class InformationGroupBean {
	
	private String newsGroupId;//新闻组Id
	private long releaseDateTime;//发布时间
	private int type;// 1行业资讯  2团队资讯
	private List<InformationInfoBean> newsItemList;//新闻详情列表
	
	public String getNewsGroupId() {
		return newsGroupId;
	}
	public void setNewsGroupId(String newsGroupId) {
		this.newsGroupId = newsGroupId;	
	}
	
	public long getReleaseDateTime() {
		return releaseDateTime;
	}
	public void setReleaseDateTime(long releaseDateTime) {
		this.releaseDateTime = releaseDateTime;
	}
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public List<InformationInfoBean> getNewsItemList() {
		return newsItemList;
	}
	public void setNewsItemList(List<InformationInfoBean> newsItemList) {
		this.newsItemList = newsItemList;
	}
	
	public InformationGroupBean() {
		setNewsItemList(new  ArrayList<InformationInfoBean>());
	}	
}
