/*
 * Parses the friend list from a server response. Each entry of the "data" array becomes a
 * UserInfoBean through UserInfoUtil.getUserInfoBean, in response order. A missing "data" list
 * throws a plain Exception, and an empty one gives an empty list.
 */
package com.cysabex.relationship.bean;

import com.cysabex.common.others.http.ResultItem;
import com.cysabex.relationship.utils.UserInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendsShipBean extends UserShipBean implements Serializable{

	private static final long serialVersionUID = 2488459215932604759L;
	
	
	/* **************************************************************
	 * Json对象转换bean类
	 * **************************************************************
	 */
	
	
	/***
	 * 解析好友列表
	 */
	public static List<UserInfoBean> getFriendListBean(ResultItem resultItem) throws Exception {
		List<ResultItem> items = resultItem.getItems("data");
		if(items == null){
			throw new Exception();
		}
		List<UserInfoBean> friends = new ArrayList<UserInfoBean>();
		for(ResultItem item:items){
			UserInfoBean bean = new UserInfoBean();
			bean = UserInfoUtil.getUserInfoBean(item);
			friends.add(bean);
		}
		return friends;
	}
	
}
