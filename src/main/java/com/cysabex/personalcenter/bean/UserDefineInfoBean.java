/*
 * Groups custom profile entries under one tag name. Because it is Serializable, every element of
 * the list must be serializable too, and DefineInfoListBean is.
 */
package com.cysabex.personalcenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 同一标签下的一组自定义信息
 */
public class UserDefineInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 标签名 */
	private String tagName;

	/** 该标签下的自定义信息 */
	private List<DefineInfoListBean> defineInfoList;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public List<DefineInfoListBean> getDefineInfoList() {
		return defineInfoList;
	}

	public void setDefineInfoList(List<DefineInfoListBean> defineInfoList) {
		this.defineInfoList = defineInfoList;
	}
}
