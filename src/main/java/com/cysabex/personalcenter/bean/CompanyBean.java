/*
 * Holds one of the user's work companies and builds a list of them from a server response.
 * getCompanyListData walks the items under data and copies each item's record id, name, position
 * and business into a new bean, keeping the response's order.
 */
package com.cysabex.personalcenter.bean;

import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作公司
 */
public class CompanyBean {

	/** 记录id，未保存的公司为null */
	private String recordId;

	/** 公司名称 */
	private String companyName;

	/** 职位 */
	private String companyPosition;

	/** 主营业务 */
	private String companyBusiness;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyPosition() {
		return companyPosition;
	}

	public void setCompanyPosition(String companyPosition) {
		this.companyPosition = companyPosition;
	}

	public String getCompanyBusiness() {
		return companyBusiness;
	}

	public void setCompanyBusiness(String companyBusiness) {
		this.companyBusiness = companyBusiness;
	}

	/**
	 * 公司列表
	 * @param mainItem
	 */
	public static List<CompanyBean> getCompanyListData(ResultItem mainItem) {
		List<CompanyBean> companyList = new ArrayList<CompanyBean>();
		// mainItem must not be null, and an empty data array gives an empty list.
		List<ResultItem> itemList = mainItem.getItems("data");
		CompanyBean bean = null;
		for (ResultItem resultItem : itemList) {
			bean = new CompanyBean();
			// The record id is read as an int and turned into text, so an id of 12 becomes "12";
			// what a missing id yields depends on ResultItem.getIntValue.
			bean.setRecordId(String.valueOf(resultItem.getIntValue("recordId")));
			bean.setCompanyName(resultItem.getString("companyName"));
			bean.setCompanyPosition(resultItem.getString("companyPosition"));
			bean.setCompanyBusiness(resultItem.getString("companyBusiness"));
			companyList.add(bean);
		}
		return companyList;
	}
}
