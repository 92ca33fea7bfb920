/*
 * Keeps the local business partner table in step with server sync events and supplies the partner
 * list. A delete removes the row locally. An add or refresh first fetches the user's info, saves
 * it in the success callback, then notifies. Notification calls the base class and then sends an
 * ordered REFRESH_LIST broadcast for the address book's left list. Only the two-argument
 * constructor creates businessShipService, so the list, add, delete and salesman calls need that
 * constructor.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.activity.AddressBookLeftFragment;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.bean.UserStateBean;
import com.cysabex.relationship.dao.BusinessShipDao;
import com.cysabex.relationship.service.BusinessShipService;

import java.util.List;

/**
 * ClassName: BusinessShipBo   
 * Function:业务伙伴逻辑类
 */
public class BusinessShipBo extends UserShipBo {

	private BusinessShipDao businessShipDao;
	private BusinessShipService businessShipService;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public BusinessShipBo(Context context) {
		super(context);
		businessShipDao = new BusinessShipDao(context);
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public BusinessShipBo(Context context,BaseService.ServiceListener serviceListener) {
		super(context,serviceListener);
		businessShipDao = new BusinessShipDao(context);
		businessShipService = new BusinessShipService(context,serviceListener,businessShipDao);
	}
	
	@Override
	public void dealThread(SynchDataBean.SynchData_OperationType optionType,Object obj) {
		super.dealThread(optionType,obj);
		//新加时 重新获取自己业务经理的信息
		if(optionType == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add){
			String id = LoginUserBean.getInstance().getSalesId();
			dealSynchData(id,SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add);
		}
		else{
			synchDataNotication(optionType);
		}
	}
	
	@Override
	public void synchData(SynchDataBean synchData) {
		super.synchData(synchData);
		// A delete needs no server call. Other operation types go through dealSynchData, which
		// saves after fetching.
		if(synchData.getOperationType() == SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete){
			//删除
			businessShipDao.deleteShip(synchData.getDataId());
			//通知页面更新
			synchDataNotication(synchData.getOperationType());
			
			UserStateBean openStateBean = UserStateBo.getInstance(context).getUserStateBean();
			// The alert is sent only if a chat of type "1" is open on the deleted id. It then
			// broadcasts user_ship_delete_action with deleteType 2.
			if(openStateBean.getChatType().equals("1") && openStateBean.getChatTagId().equals(synchData.getDataId())){
				Intent intent =new Intent(UserShipBean.user_ship_delete_action);
				Bundle b=new Bundle();
				b.putInt("deleteType",2);      	
				intent.putExtras(b); 
				context.sendOrderedBroadcast(intent, null);   
			}
		}
		else{
			//增加或刷新
			dealSynchData(synchData.getDataId(), synchData.getOperationType());
		}
	}
	
	/**
	 * 处理增加 刷新
	 * @param dataId
	 * @param synchData_OperationType
	 */
	public void dealSynchData(String dataId,final SynchDataBean.SynchData_OperationType synchData_OperationType){
		//去服务器取到数据之后  增加或刷新到本地数据库
		getFriendsInfoWithListener(dataId, new BaseService.ServiceSuccessListener() {
			@Override
			public void onRequestServiceSuccess(Object obj) {
				// Saving and notifying happen inside the callback, so the list refresh follows the
				// database write.
				final UserInfoBean friendInfo = (UserInfoBean)obj;
				//保存
				businessShipDao.addShip(friendInfo);
				synchDataNotication(synchData_OperationType);
			}
		});
	}
	
	@Override
	protected void synchDataNotication(SynchDataBean.SynchData_OperationType optionType) {
		super.synchDataNotication(optionType);
		Intent intent = new Intent();  
		intent.setAction(AddressBookLeftFragment.REFRESH_LIST);  
		context.sendOrderedBroadcast(intent, null); 
	}
	
	/**
	 * 获取业务伙伴列表
	 * @param isRefresh 是否需要刷新
	 */
	public void getBusinessShipList(boolean isRefresh){
		// On every path the dialog is dismissed as soon as the call returns. A network result
		// reaches serviceListener later.
		LoadingDialog.show(context);
		if(isRefresh){
			//联网请求
			businessShipService.getBusinessList();
			LoadingDialog.dismiss(context);
		}
		else{
			//从数据库中获取
			List<UserInfoBean> list = businessShipDao.getBusinessList();
			// An empty or null local list falls back to the network, the same as an explicit
			// refresh.
			if(list == null || list.size() <= 0){
				businessShipService.getBusinessList();
				LoadingDialog.dismiss(context);
			}
			else{
				//响应回调函数
				serviceListener.onRequestServiceSuccess(0, list);
				LoadingDialog.dismiss(context);
			}
		}
	}
	
	@Override
	public void deleteShip(String userId){
		businessShipService.delBusinessShip(userId);
	}
	
	/**
	 * 新加业务伙伴（注意 是业务伙伴  不是好友）
	 * @param extendCode  业务伙伴的邀请码
	 */
	public void addBusinessShip(String extendCode){
		businessShipService.addBusinessShip(extendCode);
	}
	
	@Override
	public void addShip(String salesId) {
		businessShipService.setSalesman(salesId);
	}
	
}
