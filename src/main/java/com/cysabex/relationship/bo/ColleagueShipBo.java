/*
 * Keeps the local colleague and team tables in step with sync events, and supplies colleague and
 * team member lists. An empty data id means a whole team, identified by the tag id, while a
 * non-empty one means a single colleague in that team. isMember is set by events about the user's
 * own team members. synchDataNotication reads and resets it to choose which fragment's
 * REFRESH_LIST action to broadcast. A flag set on a path that does not notify carries over to the
 * next notification.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.menu.activity.MenuFragment;
import com.cysabex.relationship.activity.AddressBookCenterFragment;
import com.cysabex.relationship.activity.AddressBookFragment;
import com.cysabex.relationship.activity.AddressBookLeftFragment;
import com.cysabex.relationship.bean.ColleageShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.bean.UserStateBean;
import com.cysabex.relationship.dao.ColleagueShipDao;
import com.cysabex.relationship.service.ColleagueShipService;

import java.util.List;

/**
 * ClassName: ColleagueShipBo   
 * Function:工友关系逻辑类
 */
public class ColleagueShipBo extends UserShipBo {

	private ColleagueShipDao colleagueShipDao;
	private ColleagueShipService colleagueShipService;
	/**
	 * When true, the next notification targets the left address book list instead of the center
	 * list or the CLIENTM fragment list.
	 */
	private boolean isMember;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public ColleagueShipBo(Context context) {
		super(context);
		colleagueShipDao = new ColleagueShipDao(context);
		// This constructor builds the service without a listener or DAO. List requests answered by
		// serviceListener need the two-argument constructor.
		colleagueShipService = new ColleagueShipService(context);
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public ColleagueShipBo(Context context,BaseService.ServiceListener serviceListener) {
		super(context,serviceListener);
		colleagueShipDao = new ColleagueShipDao(context);
		colleagueShipService = new ColleagueShipService(context,serviceListener,colleagueShipDao);
	}

	@Override
	public void dealThread(SynchDataBean.SynchData_OperationType optionType,Object obj) {
		if(optionType == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			// For a delete, obj is a ColleageShipBean. A null user id means every row of that team
			// is removed, and the joined team id is cleared if it was that team.
			ColleageShipBean colleageShipBean = (ColleageShipBean)obj;
			if(colleageShipBean.getUserId() == null){
				colleagueShipDao.deleteTeamShip(colleageShipBean.getTeamId());
				if(colleageShipBean.getTeamId().equals(LoginUserBean.getInstance().getJoinTeamId())){
					LoginUserBean.getInstance().setJoinTeamId("");
				}
			}
			else{
				// A single member deletion removes that user's chat entry with type "1" and routes
				// the refresh to the member list.
				deleteChatList(colleageShipBean.getUserId(), "1");
				isMember = true;
			}
		}
		else if(optionType == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh){
			//刷新其他团队的数据
			String teamId = (String)obj;
			dealSynchData("", teamId, optionType);
		}
		else if(optionType == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add){
			isMember = true;
		}
		// Every operation type ends with one notification, including those handled above.
		synchDataNotication(optionType);
	}
	
	@Override
	public void synchData(SynchDataBean synchData) {
		// The base synchData runs only for deletes. Adds and refreshes skip it.
		if(synchData.getOperationType() == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			super.synchData(synchData);
			int closeCurrentChatType = 0;
			UserStateBean openStateBean = UserStateBo.getInstance(context).getUserStateBean();
			if("".equals(synchData.getDataId())){
				// This check runs before deleteTeamShip so it sees the team's rows as they were. A
				// match sets deleteType 3.
				if(openStateBean.getChatType().equals("1") && colleagueShipDao.colleagueIsOnlyInTeam(synchData.getTagId(), openStateBean.getChatTagId())){
					closeCurrentChatType = 3;
				}
				//删除工友
				colleagueShipDao.deleteTeamShip(synchData.getTagId());
				if(synchData.getTagId().equals(LoginUserBean.getInstance().getJoinTeamId())){
					LoginUserBean.getInstance().setJoinTeamId("");
				}
				//通知页面更新
				synchDataNotication(synchData.getOperationType());
			}
			else{
				// deleteType 4 is used only when the deleted colleague is the open type "1" chat
				// partner and colleagueIsOnlyInTeam holds.
				if(openStateBean.getChatType().equals("1") && openStateBean.getChatTagId().equals(synchData.getDataId())){
					if(colleagueShipDao.colleagueIsOnlyInTeam(synchData.getTagId(), openStateBean.getChatTagId())){
						closeCurrentChatType = 4;
					}
				}
				colleagueShipDao.deleteShip(synchData.getDataId(), synchData.getTagId());
				if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTM){
					// In CLIENTM, deleting from the user's own team refreshes the member list
					// instead of the fragment list.
					if(LoginUserBean.getInstance().getMyTeamId().equals(synchData.getTagId())){
						isMember = true;
					}
				}
				//通知页面更新
				synchDataNotication(synchData.getOperationType());
			}
			// Codes 3 and 4 are the only nonzero values, so 0 means no broadcast is sent.
			if(closeCurrentChatType > 0){
				Intent intent =new Intent(UserShipBean.user_ship_delete_action);
				Bundle b=new Bundle();
				b.putInt("deleteType",closeCurrentChatType);      	
				intent.putExtras(b); 
				context.sendOrderedBroadcast(intent, null);  
			}
		}
		else{
			//增加或刷新
			dealSynchData(synchData.getDataId(), synchData.getTagId(), synchData.getOperationType());
		}
	}
	
	/**
	 * 处理增加 刷新
	 * @param dataId
	 * @param teamId
	 * @param synchData_OperationType
	 */
	public void dealSynchData(String dataId,final String teamId,final SynchDataBean.SynchData_OperationType synchData_OperationType){
		// The whole-team branch stores the joined team id before fetching. It sends
		// REFRESH_JOIN_TEAM_LIST right away, without waiting for the fetch to finish.
		if("".equals(dataId)){
			//刷新其他团队的数据
			LoginUserBean.getInstance().setJoinTeamId(teamId);
			colleagueShipService.getColleagueListWithListener(teamId, new BaseService.ServiceSuccessListener() {
				
				@Override
				public void onRequestServiceSuccess(Object obj) {
					//保存列表
					colleagueShipDao.saveServiceDataList(obj);
					//通知
					synchDataNotication(synchData_OperationType);
				}
			});
			Intent intent = new Intent();  
			intent.setAction(MenuFragment.REFRESH_JOIN_TEAM_LIST);  
			context.sendOrderedBroadcast(intent, null); 
		}
		else{
			getFriendsInfoWithListener(dataId, new BaseService.ServiceSuccessListener() {
				@Override
				public void onRequestServiceSuccess(Object obj) {
					final UserInfoBean friendInfo = (UserInfoBean)obj;
					// The fetched user is wrapped with the team id from the sync event, so the
					// saved row belongs to that team.
					ColleageShipBean bean = new ColleageShipBean(friendInfo);
					bean.setTeamId(teamId);
					//保存
					colleagueShipDao.addShip(bean);
					//通知
					synchDataNotication(synchData_OperationType);
				}
			});
		}
	}
	
	@Override
	protected void synchDataNotication(SynchDataBean.SynchData_OperationType optionType) {
		super.synchDataNotication(optionType);
		Intent intent = new Intent();  
		if(isMember){
			// The flag is reset before broadcasting, so it affects only one notification.
			isMember = false;
			intent.setAction(AddressBookLeftFragment.REFRESH_LIST);  
		}
		else{
			if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTM){
				intent.setAction(AddressBookFragment.REFRESH_LIST);  
			}
			else{
				intent.setAction(AddressBookCenterFragment.REFRESH_LIST);  
			}
		}
		context.sendOrderedBroadcast(intent, null); 
	}
	
	/**
	 * 获取工友列表
	 * @param isFromServer 是否需要从服务器获取
	 * @param teamId 团队id
	 */
	public void getColleagueShipList(boolean isFromServer,String teamId){
		if(isFromServer){
			//联网请求
			colleagueShipService.getColleagueList(teamId);
		}
		else{
			//从数据库中获取
			List<UserInfoBean> list = colleagueShipDao.getColleagueList(teamId);
			// An empty or null local list falls back to the network. Otherwise the cached list
			// goes to serviceListener with code 0.
			if(list == null || list.size() <= 0){
				colleagueShipService.getColleagueList(teamId);
			}
			else{
				//响应回调函数
				serviceListener.onRequestServiceSuccess(0, list);
			}
		}
	}
	
	/**
	 * 获取团队成员列表
	 * @param isFromServer
	 */
	public void getMemberShipList(boolean isFromServer) {
		if(isFromServer){
			//联网请求
			colleagueShipService.getMemberList();
		}
		else{
			//从数据库中获取
			List<UserInfoBean> list = colleagueShipDao.getMemberList();
			// Same cache-then-network rule as the colleague list, for the user's team members.
			if(list == null || list.size() <= 0){
				colleagueShipService.getMemberList();
			}
			else{
				//响应回调函数
				serviceListener.onRequestServiceSuccess(0, list);
			}
		}
	}

	/**
	 * 增加工友关系
	 * @param friend
	 */
	@Override
	public void addShip(UserInfoBean friend){
		// The new colleague is filed under the user's own team. After saving, a colleague add
		// operation with no payload is queued on ThreadManagerBo.
		ColleageShipBean bean = new ColleageShipBean(friend);    //转化
		bean.setTeamId(LoginUserBean.getInstance().getMyTeamId());
		colleagueShipDao.addShip(bean);
		ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Colleague, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add, null);
	}
	
	@Override
	public void deleteShip(String userId){
		// Deletion is sent to the server only. Local rows change when the matching sync event
		// arrives.
		colleagueShipService.deleteShip(userId);
	}
}
