/*
 * Keeps local group memberships, member lists and chat listeners in line with sync events. In a
 * delete event, an empty data id means the group was dissolved, the login user's id means they
 * left or were removed, and any other id removes just that member. otherAction records which case
 * applied, so the later notification can tell an open group chat. When the login user joins, group
 * details are fetched, stored and given an XMPP group listener; when another user joins, only that
 * member's nickname is fetched and stored. Deletes and own joins end in an address-book refresh
 * broadcast.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.chatdialogue.tools.XmppMessageManager;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.relationship.activity.AddressBookRightFragment;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bean.UserStateBean;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.relationship.dao.GroupMemberDao;
import com.cysabex.relationship.dao.GroupShipDao;
import com.cysabex.relationship.service.GroupShipService;

import java.util.List;
import java.util.Map;

/**
 * 群关系
 * 
 */
public class GroupShipBo extends UserShipBo {

	private GroupShipDao shipDao;
	private GroupMemberDao memberDao;
	private GroupShipService shipService;
	private GroupInfoDao infoDao;
	private GroupInfoBo groupInfoBo;
	/**
	 * Set by synchData before synchDataNotication reads it; dealThread does not reset it, so it
	 * keeps whatever value it had last.
	 */
	private int otherAction;	// 其它动作：1群解散，2自己被移出群

	public GroupShipBo(Context context) {
		super(context);

		shipDao = new GroupShipDao(context);
		memberDao = new GroupMemberDao(context);
	}

	/**
	 * Builds shipService, which the server-side list, exit and update methods need; the
	 * one-argument constructor leaves it unset.
	 */
	public GroupShipBo(Context context, BaseService.ServiceListener listener) {
		super(context, listener);

		shipDao = new GroupShipDao(context);
		shipService = new GroupShipService(context, listener, shipDao);
	}

	/**
	 * 处理同步数据：用于退群
	 */
	@Override
	public void dealThread(SynchDataBean.SynchData_OperationType type, Object value) {
		if (type == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete) {
			// For a delete, value is the group id, and it is also used as the chat tag with type
			// "2".
			super.deleteChatList((String) value,"2");
		}
		
		synchDataNotication(type, (String) value);
	}
	
	/**
	 * 同步数据：群解散、退群、成员被踢出或加群
	 */
	@Override
	public void synchData(SynchDataBean bean) {

		// Reset to 0 so a non-delete event skips the chat-delete broadcast in synchDataNotication.
		otherAction = 0;
		
		SynchDataBean.SynchData_OperationType type = bean.getOperationType();
		
		// 删除群或被踢出群：userId为空则群解散，如果是自己，则退群；否则群成员被踢出
		if (type == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete) {
			
			if ("".equals(bean.getDataId())) {
				otherAction = 1;
				super.deleteChatList(bean.getTagId(),"2");// 从聊天记录中删除
				shipDao.deleteShip(bean.getTagId());
			} else if (bean.getDataId().equals(CysaBexApp.getLoginUserId())) {
				otherAction = 2;
				super.deleteChatList(bean.getTagId(),"2");
				shipDao.deleteShip(bean.getTagId());
				
				if (infoDao == null) {
					infoDao = new GroupInfoDao(context);
				}
				// The group listener is re-registered with the stored name only when the group
				// info table still has one.
				String groupName = infoDao.getGroupNameById(bean.getTagId());
				if (groupName != null) {
					XmppMessageManager.getMessageManager(context.getApplicationContext()).addTagGroupListener(bean.getTagId(), groupName);
				}
			} else {			
				memberDao.deleteMembers(bean.getTagId(), bean.getDataId());
			}
			synchDataNotication(bean.getOperationType(), bean.getTagId());
		} else {
			dealSynchData(bean.getDataId(), bean.getTagId(), bean.getOperationType());			
		}
		
	}

	public void dealSynchData(final String userId, final String groupId, final SynchDataBean.SynchData_OperationType type) {
		
		// 自己加入群：获取群信息
		if (CysaBexApp.getLoginUserId().equals(userId) || userId.equals("")) {
			if (groupInfoBo == null) {
				groupInfoBo = new GroupInfoBo(context);
			}
			groupInfoBo.getGroupDetailWithListener(groupId, new BaseService.ServiceSuccessListener() {

				@Override
				public void onRequestServiceSuccess(Object data) {
					GroupShipBean infoBean = (GroupShipBean) data;
					// Stored with nickname display switched on, the same as in addShip.
					infoBean.setShowNickName(true);
					
					shipDao.addServiceShip(infoBean);
					
					// 增加chat监听：被拉进群
					XmppMessageManager.getMessageManager(context.getApplicationContext()).addTagGroupListener(infoBean.getGroupId(), infoBean.getGroupName());
					synchDataNotication(type, groupId);
				}
			});
			// 其他成员加群
		} else {
			getMemberInfoWithListener(groupId, userId, new BaseService.ServiceSuccessListener() {
				
				@Override
				public void onRequestServiceSuccess(Object data) {
					// 最后一个参数为成员昵称
					GroupShipBean shipBean = new GroupShipBean(groupId, userId, 0,data.toString());
					memberDao.addMember(shipBean);
					
					// 推送广播
					UserStateBean stateBean = UserStateBo.getInstance(context).getUserStateBean();
					// Only an open chat of type "2" for this group gets the join broadcast
					// carrying the new member; this path sends no address-book refresh.
					if (stateBean.getChatType().equals("2") && stateBean.getChatTagId().equals(groupId)) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("memberInfo", shipBean);
						Intent intent = new Intent(GroupShipBean.group_member_join_action);
						intent.putExtras(bundle);
						context.sendOrderedBroadcast(intent, null);
					}
				}
			});
		}
	}
	
	
	protected void synchDataNotication(SynchDataBean.SynchData_OperationType type, String groupId) {
		super.synchDataNotication(type);
		
		// 通讯录主界面需要更新
		Intent intent = new Intent();
		// The same Intent object is reused for the delete broadcast below, after its action is
		// changed and extras are added.
		intent.setAction(AddressBookRightFragment.REFRESH_LIST);
		context.sendOrderedBroadcast(intent, null);
		
		// 退群或被踢，同步聊天界面的删除
		UserStateBean stateBean = UserStateBo.getInstance(context).getUserStateBean();
		// deleteType carries otherAction: 1 when the group was dissolved, 2 when the login user
		// left or was removed.
		if (otherAction > 0 && stateBean.getChatType().equals("2") && stateBean.getChatTagId().equals(groupId)) {
			Bundle bundle = new Bundle();
			bundle.putInt("deleteType", otherAction);
			intent.putExtras(bundle);
			intent.setAction(GroupShipBean.group_ship_delete_action);
			context.sendOrderedBroadcast(intent, null);
		}
	}

	
	public void getGroupList(boolean isServer_Local) {
		LoadingDialog.show(context);

		// Same local-first pattern as the friend list: true goes straight to the server, and an
		// empty or null local list falls back to it. Otherwise the local rows go to
		// serviceListener with code 0.
		if (isServer_Local) {
			shipService.getGroupList();
			LoadingDialog.dismiss(context);
			return;
		}

		// 本地数据库中获取
		List<GroupInfoBean> groupList = shipDao.getGroupList();
		if (groupList == null || groupList.size() <= 0) {
			shipService.getGroupList();
			LoadingDialog.dismiss(context);
		} else {
			serviceListener.onRequestServiceSuccess(0, groupList);
			LoadingDialog.dismiss(context);
		}
	}

	/**
	 * 获取 群信息
	 * 
	 * @param groupId
	 * @return
	 */
	public GroupShipBean getGroupInfoForChat(String groupId) {
		GroupShipBean infoBean = shipDao.getGroupShip(groupId);
		// Expects the DAO to return a row; the member nickname map is attached so the chat can
		// show member names.
		infoBean.setMemberNameMap(memberDao.getMemberNickName(groupId));
		return infoBean;
	}

	/**
	 * 获取群成员昵称
	 * 
	 * @param groupId
	 * @return
	 */
	public Map<String, String> getGroupMemberNickName(String groupId) {
		return memberDao.getMemberNickName(groupId);
	}

	/**
	 * 获取本地群列表
	 * 
	 * @return
	 */
	public List<GroupInfoBean> getGroupList() {
		List<GroupInfoBean> list = shipDao.getGroupList();
		return list;
	}

	/**
	 * 退群
	 * 
	 * @param groupId
	 */
	public void exitGroup(String groupId) {
		shipService.exitGroup(groupId);
	}

	/**
	 * 修改个人群昵称
	 * 
	 * @param groupId
	 * @param newNoteName
	 */
	public void updateNickName(String groupId, String newNoteName) {
		if (memberDao == null) {
			memberDao = new GroupMemberDao(context);
		}
		memberDao.updateNickName(groupId, newNoteName);
		shipService.updateNickName(groupId, newNoteName);
	}

	/**
	 * 是否显示个人昵称
	 * 
	 * @param groupId
	 * @param isOpen
	 */
	public void showNickName(String groupId, boolean isOpen) {
		// The flag is stored and sent as "1" or "0".
		String isOpenStr = isOpen ? "1" : "0";
		shipDao.showNickName(groupId, isOpenStr);
		shipService.showNickName(groupId, isOpenStr);
	}

	/**
	 * 申请加群
	 * 
	 * @param groupId
	 */
	public void applyJoinGroup(String groupId, String remark) {
		shipService.applyJoinGroup(groupId, remark);
	}

	/**
	 * 添加群关系
	 * 
	 * @param groupInfo
	 */
	public void addShip(GroupShipBean groupInfo) {
		groupInfo.setShowNickName(true);
		shipDao.addServiceShip(groupInfo);
		
		// 增加chat监听
		XmppMessageManager.getMessageManager(context.getApplicationContext()).addTagGroupListener(groupInfo.getGroupId(), groupInfo.getGroupName());
		// Like FriendsShipBo.addShip, the refresh is queued on ThreadManagerBo with no payload.
		ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Group, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh, null);
	}

	/**
	 * 获取成员信息：成员昵称
	 */
	public void getMemberInfoWithListener(String groupId, String userId, BaseService.ServiceSuccessListener listener) {
		// A static service call, so it works even when shipService was never built.
		GroupShipService.getMemberInfoWithListener(groupId, userId, listener);
	}
}
