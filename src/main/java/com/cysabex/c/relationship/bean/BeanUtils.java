/*
 * Turns the server's address-book friend reply into BoughtFriendBean objects:
 * getAddressBookFriendsList reads the "data" item list and copies the four string fields of each
 * entry into a new bean, keeping the server's order.
 */
package com.cysabex.c.relationship.bean;

import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析通讯录好友相关的服务器返回数据。
 */
public class BeanUtils {

	/**
	 * 解析020108返回的通讯录好友列表：data[{userId, userName, phoneNumber, relationType}]
	 * @param resultItem 服务器返回结果
	 * @return 可修改的列表，没有data时为空列表
	 */
	public static List<BoughtFriendBean> getAddressBookFriendsList(ResultItem resultItem) throws Exception {
		List<BoughtFriendBean> list = new ArrayList<BoughtFriendBean>();
		List<ResultItem> items = resultItem.getItems("data");
		// With no data items the fresh empty list is returned, so callers can still add to it.
		if (items == null) {
			return list;
		}
		for (ResultItem item : items) {
			BoughtFriendBean bean = new BoughtFriendBean();
			bean.setUserId(item.getString("userId"));
			bean.setUserName(item.getString("userName"));
			bean.setPhoneNumber(item.getString("phoneNumber"));
			bean.setRelationType(item.getString("relationType"));
			list.add(bean);
		}
		return list;
	}
}
