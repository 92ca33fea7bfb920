/*
 * Carries one selectable info name, as its id and text, and builds a list of them from the data
 * array of a server reply.
 */
package com.cysabex.personalcenter.bean;

import com.cysabex.common.others.http.ResultItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息名字
 */
public class MessageNameBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/** 名_id*/
	private String infoNameId; 
	
	/** 名字*/
	private String infoName;

	public String getInfoNameId() {
		return infoNameId;
	}

	public void setInfoNameId(String infoNameId) {
		this.infoNameId = infoNameId;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}
	/**
	 * 名字列表
	 * @param mainItem
	 */
	public static List<MessageNameBean> getMessageList(ResultItem mainItem){
		List<MessageNameBean> messageNameList=new ArrayList<MessageNameBean>();
		// Each element of the data array yields one bean in the same order, and an empty array
		// gives an empty list.
		List<ResultItem> itemList=mainItem.getItems("data");
		MessageNameBean bean=null;
		for (ResultItem resultItem : itemList) {
			bean=new MessageNameBean();
			// The id arrives as an integer and is stored as text, so 7 becomes "7".
			bean.setInfoNameId(String.valueOf(resultItem.getIntValue("infoNameId")));
			bean.setInfoName(resultItem.getString("infoName"));
			messageNameList.add(bean);
		}
		
		return messageNameList;
		
	}

}
