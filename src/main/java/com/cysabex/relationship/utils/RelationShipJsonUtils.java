/*
 * Maps lists of ResultItem from server responses into beans: audit requests for friend or group
 * applications, and group members built on UserInfoUtil's profile parsing. Both methods throw a
 * plain Exception when the list is null and return an empty list when it is empty.
 */
package com.cysabex.relationship.utils;

import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.relationship.bean.ApplyFriendAddGroupBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RelationShipJsonUtils {
	
	private static final String TAG = RelationShipJsonUtils.class.getName();
	private static final boolean D = true;
	
	/**
	 * 解析审核信息
	 */
	public static List<ApplyFriendAddGroupBean> analysisAuditInformationList(List<ResultItem> resultList) throws Exception{
		List<ApplyFriendAddGroupBean> list = new ArrayList<ApplyFriendAddGroupBean>();
		
		if (resultList == null) {
			throw new Exception();
		}
		
		for (ResultItem resultItem : resultList) {
			
			ApplyFriendAddGroupBean mBean = new ApplyFriendAddGroupBean();
			mBean.setVerifyId(resultItem.getString("verifyId"));
			mBean.setVerifyType(resultItem.getString("verifyType"));
			mBean.setRemark(resultItem.getString("remark"));
			mBean.setStatus(resultItem.getString("status"));
			mBean.setApplyDate(resultItem.getString("applyDate"));
			mBean.setHandleDate(resultItem.getString("handleDate"));
			mBean.setApplyUserId(resultItem.getString("applyUserId"));
			mBean.setApplyUsername(resultItem.getString("applyUsername"));
			mBean.setGroupId(resultItem.getString("groupId"));
			mBean.setGroupName(resultItem.getString("groupName"));
			
			// The group head image comes from ImageBean.getImageBean on the "groupHeadImg" field,
			// and only its path is kept.
			ImageBean imageBean = ImageBean.getImageBean("groupHeadImg", resultItem);
			mBean.setGroupHeadImageUrl(imageBean.getImagePath());
			
			mBean.setInviteUserId(resultItem.getString("inviteUserId"));
			mBean.setInviteUsername(resultItem.getString("inviteUsername"));
			
			list.add(mBean);
		}
		
		return list;
		
	}
	
	
	/**
	 * 获取群成员
	 */
	public static List<UserInfoBean> analysisGroupMenber(List<ResultItem> resultList) throws Exception {
		List<UserInfoBean> list = new ArrayList<UserInfoBean>();
		
		if (resultList == null) {
			throw new Exception();
		}
		
		for (ResultItem resultItem : resultList) {
			// The profile is parsed from the nested "userVO" item; role is then replaced by the
			// entry's own "role" string, and the member's "nickname" is added.
			UserInfoBean userInfoBean = UserInfoUtil.getUserInfoBean(resultItem.getItem("userVO"));
			userInfoBean.setRole(resultItem.getString("role"));
			userInfoBean.setNickName(resultItem.getString("nickname"));
			list.add(userInfoBean);
		}
		
		return list;
	}

}
