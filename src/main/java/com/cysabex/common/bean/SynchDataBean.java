/*
 * Serializable record of one sync change, built from a ResultItem whose integer codes are mapped
 * onto the enums declared here. The constructor routes each field through its setter, so the
 * code-to-enum mapping is kept only in setOperationType and setDataType.
 */
package com.cysabex.common.bean;

import com.cysabex.common.others.http.ResultItem;

import java.io.Serializable;

public class SynchDataBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public enum SynchData_OperationType{
		SynchData_OperationType_Add,
		SynchData_OperationType_Delete,
		SynchData_OperationType_Updata,
		SynchData_OperationType_Refresh,
	}
	public enum SynchData_DataType{
		SynchData_DataType_Friend,//1
		SynchData_DataType_Business,//2
		SynchData_DataType_Colleague,//3
		SynchData_DataType_Group,//4
		SynchData_DataType_UserState,//5
	}
	public enum Thread_DataType{
		Thread_DataType_Friend,
		Thread_DataType_Business,
		Thread_DataType_Colleague,
		Thread_DataType_Group,
	}
	private SynchData_OperationType operationType;
	private String operationTime;
	private SynchData_DataType dataType;
	private String dataId;
	private String tagId;
	

	public SynchData_OperationType getOperationType() {
		return operationType;
	}
	public void setOperationType(int type) {
		// Codes 1 to 3 map to add, delete and update; any other code leaves the field as it was,
		// which is null for a newly built bean, and no code maps to Refresh.
		switch(type){
			case 1: this.operationType = SynchData_OperationType.SynchData_OperationType_Add;
					break;
			case 2: this.operationType = SynchData_OperationType.SynchData_OperationType_Delete;
					break;
			case 3: this.operationType = SynchData_OperationType.SynchData_OperationType_Updata;
					break;
		}
	}
	public String getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}
	
	public SynchData_DataType getDataType() {
		return dataType;
	}
	public void setDataType(int type) {
		// Codes 1 to 5 map in declaration order, so 4 gives SynchData_DataType_Group; any other
		// code leaves dataType as it was.
		switch(type){
			case 1: this.dataType = SynchData_DataType.SynchData_DataType_Friend;
					break;
			case 2: this.dataType = SynchData_DataType.SynchData_DataType_Business;
					break;
			case 3: this.dataType = SynchData_DataType.SynchData_DataType_Colleague;
					break;
			case 4: this.dataType = SynchData_DataType.SynchData_DataType_Group;
					break;
			case 5: this.dataType = SynchData_DataType.SynchData_DataType_UserState;
					break;
		}
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getTagId() {
		return tagId;
	}
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
	
	/**
	 * 从ResultItem解析同步数据
	 * @param item
	 */
	public SynchDataBean(ResultItem item){
		this.setOperationType(item.getIntValue("operationType"));
		this.setOperationTime(item.getString("operationTime"));
		this.setDataType(item.getIntValue("dataType"));
		this.setDataId(item.getString("dataId"));
		// The field is read from the key targetId but stored in tagId.
		this.setTagId(item.getString("targetId"));
	}
	
}
