/*
 * Business layer for a user's info entries and the name options they use. Each method hands its
 * arguments straight to a MessageNameService built with the same context and listener. Nothing is
 * returned here; replies come back through that listener, tagged with the action id the service
 * assigned.
 */
package com.cysabex.personalcenter.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.personalcenter.service.MessageNameService;

/**
 * 信息名字
 */
public class MessageNameBo extends BaseBo {
	private MessageNameService messageNameService;;
	public MessageNameBo(Context activity,BaseService.ServiceListener serviceListener) {
		super(activity,serviceListener);
		messageNameService=new MessageNameService(activity,serviceListener);
	}
	/**
	 * 消息名称列表
	 * @param searchContent
	 * @param page
	 */
	public void getMessageNameList(String searchContent,int page){
		// page is passed on as given, and the service fixes the page size at 10.
		messageNameService.getMessageNameList(searchContent, page);
	}
	
	/**
	 * 用户新增消息
	 * @param infoName
	 * @param infoValue
	 * @param infoOpen
	 * @param infoTag
	 * @param infoNameId
	 * @param infoOpenUser
	 * @param infoType
	 */
	public void userNewAddMessage(String infoName,String infoValue,String infoOpen,
			String infoTag,String infoNameId, String infoOpenUser, String infoType){
		messageNameService.userNewAddMessage(infoName, infoValue, infoOpen, infoTag, infoNameId, infoOpenUser, infoType);
	}
	/**
	 * 用户更新消息
	 */
	public void userUpdataInFo(String infoId,String infoName,String infoValue,String infoOpen,
			String infoTag,String infoNameId, String infoOpenUser, String infoType){
		// Takes the same fields as userNewAddMessage plus infoId, which selects the existing entry
		// to change.
		messageNameService.userUpdataInFo(infoId, infoName, infoValue, infoOpen, infoTag, infoNameId, infoOpenUser, infoType);
	}
	
	/**
	 * 删除信息
	 * @param infoId
	 */
	public void deleteMessage(String infoId){
		// The delete result also arrives through the shared listener.
		messageNameService.deleteMessage(infoId);
	}

}
