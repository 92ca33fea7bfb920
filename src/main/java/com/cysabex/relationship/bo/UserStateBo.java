/*
 * Holds this device's user state, mainly which chat is open now and whether it is in front, and
 * reports it to the server through UserStateService. One shared instance comes from getInstance,
 * and its UserStateBean keeps the current chat type and tag id between calls. A sync deletion
 * whose tag id is not this device's id is treated as a login from another device, and a broadcast
 * is sent.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.content.Intent;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.utils.DeviceUtil;
import com.cysabex.relationship.bean.UserStateBean;
import com.cysabex.relationship.service.UserStateService;

public class UserStateBo extends BaseBo {

	private UserStateService userStateService;
	private UserStateBean userStateBean;
	
	public UserStateBean getUserStateBean() {
		return userStateBean;
	}

	public UserStateBo(Context ctx) {
		super(ctx);
		userStateService=new UserStateService(ctx);
		userStateBean=new UserStateBean();
	}
	
	private static UserStateBo stateBo;
	
	/**
	 * Synchronized lazy singleton; the Context from the first call is kept for every later caller.
	 */
	public static  synchronized UserStateBo getInstance(Context ctx){
		if(stateBo==null){
			stateBo=new UserStateBo(ctx);
		}
		return stateBo;
	}
	/**
	 * Broadcast action names are prefixed with the inherited packageName so they stay unique to
	 * this app.
	 */
	public static String update_pushtoken=packageName+".update_pushtoken";
	public static String otherdevice_login=packageName+".otherdevice_login";

	
	@Override
	public void synchData(SynchDataBean synchData) {
		
		if(synchData.getOperationType()==SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			String deviceid= DeviceUtil.getDeviceId(context);
			// The device id must not be null, or equals throws. A matching id means this device
			// did the deletion, so nothing is sent.
			if(!deviceid.equals(synchData.getTagId())){
				Intent itent=new Intent(otherdevice_login);
				context.sendBroadcast(itent);
			}
		}
	}
	
	public void updateUserState(String pushToken,BaseService.ServiceSuccessListener listener){
		 userStateService.updateUserState(pushToken,listener);
	}
	
	
	public void updateUserAgreement(){
		 userStateService.updateUserAgreement();
	}
	
	/**
	 * 保存当前聊天对象
	 * @param isGroupType
	 * @param chatTagId
	 */
	public void setChatTag(boolean isGroupType,String chatTagId){
		// Chat type is stored as a string, "2" for a group and "1" for a single chat; the server
		// update is sent with state 1.
		if(isGroupType){
			userStateBean.setChatType("2");
		}else{
			userStateBean.setChatType("1");
		}
		
		userStateBean.setChatTagId(chatTagId);
		
		userStateService.updateChatTag(isGroupType,chatTagId,1);
		
	}
	
	/**
	 * 修改前后台状态
	 */
	public void updateChatStatus(int ChatState_Front){
		boolean isGroup=false;
		// Rebuilds the group flag from the stored type, so this must follow setChatTag to report
		// the right chat; after clearnChatTag it reports an empty tag id.
		if("2".equals(userStateBean.getChatType())){
			isGroup=true;
		}
		
		userStateService.updateChatTag(isGroup,userStateBean.getChatTagId(),ChatState_Front);
	}
	
	
	/**
	 * 清空当前聊天对象
	 */
	public void clearnChatTag(){
		
		userStateBean.setChatType("");
		
		userStateBean.setChatTagId("");

		// Clearing sends state 3 with an empty tag id and a non-group flag.
		userStateService.updateChatTag(false,"",3);
		
	}
	
	
}
