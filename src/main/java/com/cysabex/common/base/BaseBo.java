/*
 * Base for business objects. Each one holds a context and, depending on the constructor, a service
 * listener or a list-update listener, plus paging constants shared by every subclass. synchData
 * and dealThread are empty hooks for subclasses to fill.
 */
package com.cysabex.common.base;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.SynchDataBean;

import org.jivesoftware.smack.packet.Message;

public class BaseBo {
	protected Context context;
	protected BaseService.ServiceListener serviceListener;
	protected BaseService.UpdateServiceListListener updateListener;
	
	/**
	 * Evaluated when the class first loads, so CysaBexApp must already have its instance by then.
	 */
	protected static String packageName = CysaBexApp.getInstance().getPackageName();
	/**
	 * pageSize and pageSizeNum hold the same page size as text and as a number, so change both
	 * together.
	 */
	public static String pageSize = "10";
	public static int pageSizeNum = 10;
	
	//上拉加载查询本地数据库标志 (本地数据查询完毕正在进行服务器数据查询)
	public boolean isLocalToServerData = false;
	//插入服务器数据到本地数据库标志
	public boolean isInsertServerData = false;
	
	public void synchData(final SynchDataBean synchData){
		
	}
	
	public void dealThread(SynchDataBean.SynchData_OperationType optionType, Object obj){
		
	}
	
	public BaseBo(Context context){
		this.context = context;
	}
	
	public BaseBo(Context context, BaseService.ServiceListener serviceListener){
		this.context = context;
		this.serviceListener = serviceListener;
	}
	
	/**
	 * Only the context is kept; the message type is accepted but not stored.
	 */
	public BaseBo(Context context, Message.Type type){
		this.context = context;
	}
	
	public BaseBo(Context context, BaseService.UpdateServiceListListener updateListener){
		this.context = context;
		this.updateListener = updateListener;
	}
}
