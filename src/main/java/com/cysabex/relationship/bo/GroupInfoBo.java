/*
 * Wraps group-level operations. Reads go to the server through GroupInfoService. Edits to members,
 * managers and group info first change the local DAO and then send the same change to the server.
 * getGroupMembers answers from the local member table through serviceListener. Only the
 * constructor taking a listener creates GroupMemberDao, so the member methods rely on that
 * constructor.
 */
package com.cysabex.relationship.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.relationship.dao.GroupMemberDao;
import com.cysabex.relationship.service.GroupInfoService;

import java.util.List;

/**
 * 群信息
 * 
 */
public class GroupInfoBo extends BaseBo {

	private GroupInfoDao groupDao;
	private GroupInfoService groupService;
	private GroupMemberDao groupMemberDao;

	public GroupInfoBo(Context context) {
		super(context);

		groupDao = new GroupInfoDao(context);
		groupService = new GroupInfoService(context);
	}

	public GroupInfoBo(Context context, BaseService.ServiceListener listener) {
		super(context, listener);

		groupDao = new GroupInfoDao(context);
		groupMemberDao = new GroupMemberDao(context);
		groupService = new GroupInfoService(context, serviceListener, groupDao);
	}

	/**
	 * 获取群信息
	 * 
	 * @param groupId
	 */
	public void getGroupDatail(String groupId) {
		groupService.getGroupDetail(groupId);
	}

	/**
	 * 获取群信息
	 * 
	 * @param groupId
	 * @param listener
	 */
	public void getGroupDetailWithListener(String groupId, BaseService.ServiceSuccessListener listener) {
		// The listener receives the group detail, which GroupShipBo casts to GroupShipBean.
		groupService.getGroupDetailWithListener(groupId, listener);
	}

	/**
	 * 获取群名称（未实现）
	 * @param groupId
	 * @param listener
	 */
	public void getGroupNameById(String groupId, BaseService.ServiceSuccessListener listener) {
	}

	/**
	 * 删除群
	 * 
	 * @param groupId
	 */
	public void dismissGroup(String groupId) {
		groupService.dismissGroup(groupId);
	}

	/**
	 * 更新群信息
	 * 
	 * @param groupInfo
	 */
	public void updateGroupInfo(GroupInfoBean groupInfo) {
		// The local table changes before the request is sent, and nothing here undoes that write
		// if the server call does not succeed.
		groupDao.updateGroupInfo(groupInfo);
		groupService.updateGroupInfo(groupInfo);
	}

	/**
	 * 新建群
	 */
	public void buildNewGroup(GroupInfoBean groupInfo, String memberIds) {
		groupService.buildNewGroup(groupInfo, memberIds);
	}

	/**
	 * 获取群成员或群经理
	 * 
	 * @param groupId
	 * @param type
	 * @param nameStr
	 */
	public void getGroupMembers(String groupId, int type, String nameStr) {
		// type and nameStr are passed to the DAO unchanged, and the list is sent with code 0 on
		// the calling thread.
		List<UserInfoBean> managers = groupMemberDao.getMembersList(groupId, type, nameStr);

		serviceListener.onRequestServiceSuccess(0, managers);
	}

	/**
	 * 增加成员
	 * 
	 * @param groupId
	 * @param userIds
	 * @param groupReason
	 */
	public void addMember(String groupId, List<String> userIds, String groupReason) {
		// Unlike the other member edits, adding members makes no local write here.
		groupService.addMembers(groupId, userIds, groupReason);
	}

	/**
	 * 删除成员
	 * 
	 * @param groupId
	 * @param toUserIds
	 */
	public void deleteMembers(String groupId, String toUserIds) {
		// toUserIds is a single string handed unchanged to both the DAO and the service.
		groupMemberDao.deleteMembers(groupId, toUserIds);
		groupService.deleteMembers(groupId, toUserIds);
	}

	/**
	 * 增加群经理
	 * 
	 * @param groupId
	 * @param toUserIds
	 */
	public void addManagers(String groupId, String toUserIds) {
		groupMemberDao.addManagers(groupId, toUserIds);
		groupService.addManagers(groupId, toUserIds);
	}

	/**
	 * 删除群经理
	 * 
	 * @param groupId
	 * @param toUserIds
	 */
	public void deleteManagers(String groupId, String toUserIds) {
		groupMemberDao.deleteManagers(groupId, toUserIds);
		groupService.deleteManagers(groupId, toUserIds);
	}
}
