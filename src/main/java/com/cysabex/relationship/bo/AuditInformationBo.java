/*
 * Forwards verification list and delete requests to AuditInformationService. That service gets the
 * same listener as the base class, so results arrive through the listener instead of as return
 * values.
 */
package com.cysabex.relationship.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.relationship.service.AuditInformationService;

public class AuditInformationBo extends BaseBo {

	private AuditInformationService auditInformationService;
	
	/**
	 * 构造函数
	 * @param context 
	 */
	public AuditInformationBo(Context context,BaseService.ServiceListener serviceListener) {
		super(context,serviceListener);
		auditInformationService = new AuditInformationService(context, serviceListener);
	}

	/**
	 * 请求验证列表
	 * @param page 请求页数
	 */
	public void getAuditInformationList(int page){
		auditInformationService.getAuditInformationList(page);
	}
	
	/**
	 * 处理验证信息
	 */
	public void delItem(String verifyType,String verifyId) {
		// verifyType and verifyId are passed through to the service unchanged.
		auditInformationService.delItem(verifyType, verifyId);
	}

}
