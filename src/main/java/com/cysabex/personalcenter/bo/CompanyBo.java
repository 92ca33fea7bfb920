/*
 * Business layer for company records. Each call is passed unchanged to a CompanyService built with
 * the same context and listener, so results come back through that listener rather than as return
 * values.
 */
package com.cysabex.personalcenter.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.personalcenter.service.CompanyService;

/**
 * 公司
 */
public class CompanyBo extends BaseBo {
	CompanyService comPanyService;
	public CompanyBo(Context activity,BaseService.ServiceListener serviceListener) {
		super(activity,serviceListener);
		// Because the listener is shared, list, save and delete results all reach one callback and
		// are told apart by action id.
		comPanyService=new CompanyService(activity,serviceListener);
	}
	/**
	 * 获取公司列表
	 * @param userId
	 */
	public void getCompanyData(String userId){
		comPanyService.getCompanyData(userId);
	}
	/**
	 * 公司添加和更新
	 * @param companyNameList
	 * @param companyPositionList
	 * @param comPanyBusinessList
	 */
	 public void addAndUpdataCompanyData(String companyNameList, String companyPositionList,String comPanyBusinessList){
		 comPanyService.addAndUpdataCompanyData(companyNameList, companyPositionList, comPanyBusinessList);
	 }
	 
	 /**
	  * 删除公司
	  * @param recordId
	  */
	 public void deleteCompany(String recordId){
		 comPanyService.deleteCompany(recordId);
	 }

}
