/*
 * Sends a request to collect a news item, by its id, to InformationCollectionService. The service
 * is built after super, so this.context and this.serviceListener are read once the base
 * constructor has run, and any result goes to that listener.
 */
package com.cysabex.information.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.information.service.InformationCollectionService;

public class InformationCollectionBO extends BaseBo {

	InformationCollectionService groupService;
	
	public InformationCollectionBO(Context context,BaseService.ServiceListener serviceListener) {
		super(context, serviceListener);
		groupService = new InformationCollectionService(this.context, this.serviceListener);
	}
	
	/**
	 * @Title: sendInformationCollection 
	 * @Description: 资讯收藏
	 * @param newsItemId
	 */
	public void sendInformationCollection(String newsItemId) {
		groupService.sendInformationCollection(newsItemId);
	}
}
