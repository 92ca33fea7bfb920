/*
 * Keeps the local friend table in step with sync events and list requests. A sync delete drops the
 * row and may alert an open chat. Adds and other changes fetch the friend's profile from the
 * server, store it through FriendShipDao, and then broadcast refreshes both for this list and for
 * the address book. getFriendShipList serves the local table when it has rows and falls back to
 * the server otherwise. Server calls need the constructor that takes a listener, since only that
 * one builds FriendsShipService.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.activity.AddressBookCenterFragment;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.bean.UserStateBean;
import com.cysabex.relationship.dao.FriendShipDao;
import com.cysabex.relationship.service.FriendsShipService;

import java.util.List;

/**
 * 好友关系
 * 
 */
public class FriendsShipBo extends UserShipBo {

	private FriendShipDao friendShipDao;
	private FriendsShipService friendsShipService;

	public FriendsShipBo(Context context) {
		super(context);

		friendShipDao = new FriendShipDao(context);
	}

	public FriendsShipBo(Context context, BaseService.ServiceListener listener) {
		super(context, listener);

		friendShipDao = new FriendShipDao(context);
		friendsShipService = new FriendsShipService(context, serviceListener, friendShipDao);
	}

	@Override
	public void dealThread(SynchDataBean.SynchData_OperationType type, Object value) {
		// 新增时获取好友信息并保存，否则只通知刷新
		super.dealThread(type, value);
		// For an add, the id fetched is the current login's sales id, so value is not used by this
		// branch.
		if (type == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add) {
			dealSynchData(LoginUserBean.getInstance().getSalesId(), SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add);
		} else {
			synchDataNotication(type);
		}
	}

	/**
	 * 同步数据处理
	 * 
	 */
	@Override
	public void synchData(SynchDataBean bean) {
		// 删除好友
		if (bean.getOperationType() == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete) {
			super.synchData(bean);

			// 从数据库中删除
			friendShipDao.deleteShip(bean.getDataId());
			synchDataNotication(bean.getOperationType());

			// 发送删除的广播
			UserStateBean stateBean = UserStateBo.getInstance(context).getUserStateBean();
			// Broadcasts only when the user has a chat of type "1" open whose tag equals the
			// deleted id, so that screen can react; deleteType 1 goes in the extras.
			if (stateBean.getChatType().equals("1") && stateBean.getChatTagId().equals(bean.getDataId())) {
				Intent intent = new Intent(UserShipBean.user_ship_delete_action);
				Bundle bundle = new Bundle();
				bundle.putInt("deleteType", 1);
				intent.putExtras(bundle);
				context.sendOrderedBroadcast(intent, null);
			}
		} else {
			// Any other operation, including a refresh, refetches the profile for the data id and
			// stores it again.
			dealSynchData(bean.getDataId(), bean.getOperationType());
		}
	}

	/**
	 * 获取好友信息并保存
	 * 
	 */
	public void dealSynchData(String dataId, final SynchDataBean.SynchData_OperationType type) {
		// 从服务端获取好友信息
		getFriendsInfoWithListener(dataId, new BaseService.ServiceSuccessListener() {

			@Override
			public void onRequestServiceSuccess(Object data) {
				// The service is expected to deliver a UserInfoBean, or the cast throws. The
				// notification runs only after the row is saved, so listeners read fresh data.
				UserInfoBean infoBean = (UserInfoBean) data;
				friendShipDao.addShip(infoBean);
				synchDataNotication(type);
			}
		});
	}

	/**
	 * 重写方法：需要同时更新通讯录
	 */
	@Override
	protected void synchDataNotication(SynchDataBean.SynchData_OperationType type) {
		super.synchDataNotication(type);

		// 还是需要同步通讯录
		synchAddressBookNotication();
	}

	/**
	 * 好友列表更新后，通讯录同步刷新，主界面列表更新
	 */
	protected void synchAddressBookNotication() {
		Intent intent = new Intent();
		intent.setAction(AddressBookCenterFragment.REFRESH_LIST);
		context.sendOrderedBroadcast(intent, null);
	}

	public void getFriendShipList(boolean isServer_Local) {
		// 显示滚动条
		LoadingDialog.show(context);

		// True forces a server fetch, whose result reaches serviceListener through the service;
		// the dialog is dismissed as soon as the request call returns.
		if (isServer_Local) {
			friendsShipService.getFriendsList();
			LoadingDialog.dismiss(context);
			return;
		}

		// 本地数据库中获取
		List<UserInfoBean> friendsList = friendShipDao.getFriendsList();
		if (friendsList == null || friendsList.size() <= 0) {
			friendsShipService.getFriendsList();
			LoadingDialog.dismiss(context);
		} else {
			// Local rows are delivered on the calling thread with code 0.
			serviceListener.onRequestServiceSuccess(0, friendsList);
			LoadingDialog.dismiss(context);
		}
	}

	public void addFriend(String toUuserId, String remark) {
		friendsShipService.addFriend(toUuserId, remark);
	}

	@Override
	public void addShip(UserInfoBean userInfo) {
		friendShipDao.addShip(userInfo);
		// Queues a friend-refresh task on ThreadManagerBo with no payload, rather than notifying
		// listeners directly.
		ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Friend,
				SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh, null);
	}

	@Override
	public void deleteShip(String userId) {
		friendsShipService.deleteFriend(userId);
	}
}
