/*
 * Parses the salesperson list from a server response into UserInfoBean entries and moves the
 * logged-in user's own salesperson to the front. The isCurrentSales flag is carried as a plain
 * string.
 */
package com.cysabex.relationship.bean;

import com.cysabex.common.others.http.ResultItem;
import com.cysabex.login.bean.LoginUserBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessShipBean extends UserShipBean implements Serializable{

	private static final long serialVersionUID = 2272889306526200235L;

	/** 针对业务员标识，是否为当前业务员 */
	private String isCurrentSales;

	public String getIsCurrentSales() {
		return isCurrentSales;
	}

	public void setIsCurrentSales(String isCurrentSales) {
		this.isCurrentSales = isCurrentSales;
	}
	
	
	/* **************************************************************
	 * Json对象转换bean类
	 * **************************************************************
	 */
	
	/***
	 * 解析业务员列表的时候，获取业务员
	 */
	public static List<UserInfoBean> getSalesListBean(ResultItem resultItem) throws Exception {
		List<ResultItem> items = resultItem.getItems("data");
		if(items == null){
			throw new Exception();
		}
		List<UserInfoBean> users = new ArrayList<UserInfoBean>();
		for(ResultItem item:items){
			UserInfoBean bean = new UserInfoBean(item, true);
			// Each match is inserted at position 0: with ids A, B, C and sales id B, the result is
			// B, A, C. Every item is expected to yield a non-null user id.
			if(bean.getUserId().equals(LoginUserBean.getInstance().getSalesId())){
				users.add(0, bean);
			}else{
				users.add(bean);
			}
		}
		return users;
	}
}
