/*
 * Serializable holder for one custom profile entry: its id, name, value and tag, its type, whether
 * it is public, and the friends who may see it. The friend list reuses MessageNameBean, with a
 * friend's id in infoNameId and the friend's name in infoName. The list is stored by reference, so
 * later changes to the list passed in show through the getter.
 */
package com.cysabex.personalcenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义信息中的一条
 */
public class DefineInfoListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 信息id */
	private String infoId;

	/** 信息名称 */
	private String infoName;

	/** 是否公开 "1"公开 "0"不公开 */
	private String infoOpen;

	/** 信息标签 */
	private String infoTag;

	/** 信息内容 */
	private String infoValue;

	/** 信息类型id */
	private String typeId;

	/** 信息类型名称 */
	private String typeName;

	/** 可见的好友（infoNameId为好友id，infoName为好友名字） */
	private List<MessageNameBean> openUser;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getInfoOpen() {
		return infoOpen;
	}

	public void setInfoOpen(String infoOpen) {
		this.infoOpen = infoOpen;
	}

	public String getInfoTag() {
		return infoTag;
	}

	public void setInfoTag(String infoTag) {
		this.infoTag = infoTag;
	}

	public String getInfoValue() {
		return infoValue;
	}

	public void setInfoValue(String infoValue) {
		this.infoValue = infoValue;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Returns the stored list itself, which is null if it was never set.
	 */
	public List<MessageNameBean> getOpenUser() {
		return openUser;
	}

	public void setOpenUser(List<MessageNameBean> openUser) {
		this.openUser = openUser;
	}
}
