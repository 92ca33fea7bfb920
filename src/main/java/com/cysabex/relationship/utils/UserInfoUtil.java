/*
 * Builds UserInfoBean objects from server ResultItem data or from a JSONObject, and turns them
 * into DisplayBean rows with a title, user id and signature line. Different responses name the
 * same fields differently, so each builder reads its own key set, such as "userId", "userid" or
 * "userID".
 */
package com.cysabex.relationship.utils;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.relationship.bean.DisplayBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtil {

	/**
	 * 根据ResultItem获取用户信息
	 */
	public static UserInfoBean getUserInfoBean(ResultItem item) throws Exception {
		UserInfoBean bean = new UserInfoBean();
		bean.setRealUserName(item.getString("name"));
		// userName is set from "userName" here and again from "username" below, so the value under
		// "username" is the one kept.
		bean.setUserName(item.getString("userName"));
		bean.setSignature(item.getString("signature"));
		bean.setUserId(item.getString("userId"));
		bean.setRemark(item.getString("noteName"));
		// role arrives as an integer and is stored as its decimal string.
		bean.setRole(new StringBuilder(String.valueOf(item.getIntValue("role"))).toString());
		bean.setTelephone(item.getString("telephone"));
		bean.setUserName(item.getString("username"));
		bean.setContactAddress(item.getString("contactAddress"));
		return bean;
	}

	public static UserInfoBean getFriendUserInfoBean(ResultItem item) throws Exception {
		UserInfoBean bean = new UserInfoBean();
		// Keeps the other side of a friend request: if the logged-in user is the applicant, the
		// applied user's id and name are used, otherwise the applicant's.
		if (item.getString("apply_userId").equals(CysaBexApp.getLoginUserId())) {
			bean.setUserId(item.getString("applied_userId"));
			bean.setUserName(item.getString("applied_userName"));
		} else {
			bean.setUserId(item.getString("apply_userId"));
			bean.setUserName(item.getString("apply_userName"));
		}
		bean.setTelephone(item.getString("telephone"));
		// noteName and signature are turned from null into empty text by StringUtils.
		bean.setRemark(StringUtils.nullStrToEmpty(item.getString("noteName")));
		bean.setSignature(StringUtils.nullStrToEmpty(item.getString("signature")));
		return bean;
	}

	public static UserInfoBean getFriendUserInfoBeans(ResultItem item) throws Exception {
		UserInfoBean bean = new UserInfoBean();
		bean.setUserId(item.getString("userid"));
		bean.setUserName(item.getString("username"));
		return bean;
	}

	/**
	 * 根据JSONObject获取用户信息
	 */
	public static UserInfoBean getUserInfoBean(JSONObject jsonObject) throws Exception {
		UserInfoBean bean = new UserInfoBean();
		try {
			// isNull is true for a missing key or a JSON null, so such fields stay unset instead
			// of throwing.
			if (!jsonObject.isNull("name")) {
				bean.setRealUserName(jsonObject.getString("name"));
			}
			if (!jsonObject.isNull("userName")) {
				bean.setUserName(jsonObject.getString("userName"));
			}
			if (!jsonObject.isNull("signature")) {
				bean.setSignature(jsonObject.getString("signature"));
			}
			if (!jsonObject.isNull("userID")) {
				bean.setUserId(jsonObject.getString("userID"));
			}
			if (!jsonObject.isNull("noteName")) {
				bean.setRemark(jsonObject.getString("noteName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 获取显示的用户信息
	 */
	public static DisplayBean getDisplayBean(UserInfoBean userBean) throws Exception {
		DisplayBean bean = new DisplayBean();
		// The title falls back from remark to nickname to user name, e.g. a blank remark and the
		// nickname "Amy" give "Amy".
		if (StringUtils.isBlank(userBean.getRemark())) {
			if (StringUtils.isBlank(userBean.getNickName())) {
				bean.setTitle(userBean.getUserName());
			} else {
				bean.setTitle(userBean.getNickName());
			}
		} else {
			bean.setTitle(userBean.getRemark());
		}
		bean.setUserId(userBean.getUserId());
		bean.setContent("签名：" + userBean.getSignature());
		return bean;
	}

	public static List<DisplayBean> getDisplayBeans(List<UserInfoBean> list) throws Exception {
		List<DisplayBean> displayBeans = new ArrayList<DisplayBean>();
		for (UserInfoBean userInfoBean : list) {
			displayBeans.add(getDisplayBean(userInfoBean));
		}
		return displayBeans;
	}
}
