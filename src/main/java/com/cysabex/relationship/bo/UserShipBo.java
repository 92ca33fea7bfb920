/*
 * Keeps the user's relationship data and the chat list in step, and forwards relationship requests
 * to UserShipService, which shares this object's UserInfoDao. Server calls go straight to the
 * service. Local reads and writes of per-user settings go through a ship DAO that getFriendSetting
 * picks by ship type and keeps in shipDao, so setHeadlineDisparkInfo only acts after that call.
 * When a sync reports a deletion, the matching chat list entry of type "1" is removed, and
 * synchDataNotication asks the chat list screen to refresh.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.content.Intent;

import com.cysabex.chatdialogue.activity.ChatListFragment;
import com.cysabex.chatdialogue.dao.ChatListDao;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.dao.BusinessShipDao;
import com.cysabex.relationship.dao.ColleagueShipDao;
import com.cysabex.relationship.dao.FriendShipDao;
import com.cysabex.relationship.dao.UserInfoDao;
import com.cysabex.relationship.dao.UserShipDao;
import com.cysabex.relationship.service.UserShipService;

public class UserShipBo extends BaseBo {
	
	private UserShipService shipService;
	private UserShipDao shipDao;
	private UserInfoDao infoDao;
	
	/**
	 * Created on first use in deleteChatList rather than in the constructors.
	 */
	private ChatListDao chatListDao;
	public UserShipBo(Context ctx){
		super(ctx);
		infoDao =new UserInfoDao(ctx);
		shipService=new UserShipService(ctx,infoDao);
	}
	
	/**
	 * Same setup as the one-argument constructor, but the listener is also handed to the service
	 * so it can report results.
	 */
	public UserShipBo(Context ctx,BaseService.ServiceListener listener){
		super(ctx,listener);
		infoDao =new UserInfoDao(ctx);
		shipService=new UserShipService(ctx,listener,infoDao);
	}
	
	@Override
	public void dealThread(SynchDataBean.SynchData_OperationType dataType, Object noti) {
		
		// The Object payload is cast to String as the chat tag id, so a delete notification must
		// carry a String or the cast throws ClassCastException.
		if(dataType==SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			this.deleteChatList((String)noti, "1");
		}
		
	}
	
	@Override
	public void synchData(SynchDataBean synchData) {
		if(synchData.getOperationType()==SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			this.deleteChatList(synchData.getDataId(), "1");
		}
	}
    public void deleteChatList(String chatTagId,String chatType)
    {
    	// Lazy creation means a UserShipBo that never sees a delete never builds a ChatListDao.
    	if(chatListDao==null){
    		chatListDao=new ChatListDao(context);
    	} 
    	chatListDao.deleteChatList(chatTagId, chatType);
    	
    }
    
    
	
	protected void synchDataNotication(SynchDataBean.SynchData_OperationType dataType) {
		if(dataType==SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			Intent intent=new Intent();
			// Sent as an ordered broadcast with no required permission, and only for deletions;
			// other operation types send nothing.
			intent.setAction(ChatListFragment.REFRESH_LIST);
			context.sendOrderedBroadcast(intent, null);
		}		
	}
	/**
	 * 获取所有好友信息
	 */
	public void getFriendsInfo(String userId) {
		shipService.getFriendsInfo(userId);
	}
	
	public void getFriendsInfoWithListener(String userId,BaseService.ServiceSuccessListener listener) {
		shipService.getFriendsInfoWithListener(userId,listener);
	}
	public void saveFriendsInfo(UserInfoBean baseBean) {
		
	}
	public void addShip(String userId) {
	}
	public void addShip(UserInfoBean userInfo) {
	}
	/**
	 * 获取用户设置
	 */
	public UserShipBean getFriendSetting(String objectUserId,UserInfoBean.UserShipType shipType){
		// Friend uses FriendShipDao; Business and Customer share BusinessShipDao; every other type
		// except Stranger falls to ColleagueShipDao. The choice stays in shipDao for later calls.
		if(shipType==UserInfoBean.UserShipType.Ship_Friend){
			shipDao =new FriendShipDao(context);
		}else if(shipType==UserInfoBean.UserShipType.Ship_Business
				||shipType==UserInfoBean.UserShipType.Ship_Customer){
			shipDao =new BusinessShipDao(context);
		}else if(shipType!=UserInfoBean.UserShipType.Ship_Stranger){
			shipDao =new ColleagueShipDao(context);
		}else{
			shipDao =null;
		}
		UserShipBean friendShipSetting;
		// A stranger has no local ship table, so a fresh default UserShipBean is returned instead
		// of a stored row.
		if(null == shipDao){
			friendShipSetting = new UserShipBean();
			
		}else{
			friendShipSetting = shipDao.getUserShipSetting(objectUserId);
		}
		return friendShipSetting;
	}
	
	/**
	 * 根据关键字搜索朋友和群组
	 */
	public void searchUsersAndGroups(String searchKey) {
		shipService.searchUsersAndGroups(searchKey);
	}
	
	/**
	 * 设置或取消
	 * @param objectUserId	目标用户ID
	 * @param isNotOpen 	是否不打开
	 * @param headLineType	1为对他不开放，其它为不看他的
	 */
	
	public void setHeadlineDisparkInfo(String objectUserId,boolean isNotOpen,int headLineType) {
		// shipDao is only set by getFriendSetting, so without that earlier call (or after it chose
		// Stranger) neither the local flag nor the server is updated.
		if (null !=shipDao) {
			// Type 1 sets "not open my headline to him"; any other value sets "don't see his
			// headline". The local row is written before the server request is sent.
			if (headLineType ==1) {
				shipDao.notOpenHeadLineForHe(objectUserId, isNotOpen);
			}else {
				shipDao.notOpenHisHeadLine(objectUserId, isNotOpen);
			}
			shipService.setHeadlineDisparkInfo(objectUserId, isNotOpen, headLineType);
		}
		
	}
	/**
	 * 从服务器获取话题设置
	 * @param objectUserId 目标用户的ID
	 */
	public void getHeadlineDisparkInfo(int objectUserId){
		shipService.getHeadlineDisparkInfo(objectUserId);
	}

	public void deleteShip(String myUserId) {
		
	}
	
	/**
	 * 添加好友审核验证
	 */
	public void handleFriendAudit(String handleResult,String verifyType,String verifyId) {
		shipService.handleFriendAudit(handleResult, verifyType, verifyId);
	}
	
	/**
	 * 获取审核标记类型
	 */
	public void getAuditFlagType(int page) {
		shipService.getAuditFlagType(page);
	}
	/**
	 * 添加新标记
	 */
	public void newAddAuditFlag(String markId, String toUserId) {
		shipService.newAddAuditFlag(markId, toUserId);
	}
	
}
