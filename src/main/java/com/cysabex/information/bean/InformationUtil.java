/*
 * Builds the parameter map for a news list request and has helpers that take a ResultItem from a
 * request. getInformationParameter reads only the logged-in user id from CysaBexApp; every other
 * value is a constant.
 */
package com.cysabex.information.bean;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InformationUtil {

	private static final String TAG = InformationUtil.class.getName();

//行业资讯  团队资讯  
	public static Map<String, String> getInformationParameter(int newsType) {
		// LinkedHashMap keeps keys in the order they are put, so the request fields iterate in
		// this order.
		Map<String, String> commonMap = new LinkedHashMap<String, String>();
		commonMap.put("requestType", "050101"); 
		commonMap.put("userId", CysaBexApp.getLoginUserId());
		// Per the comments, maxNewsGroupId 0 marks a first request and findType 0 asks for a
		// refresh rather than a load-more.
		commonMap.put("maxNewsGroupId", "0"); // 第一次请求传0
		commonMap.put("findType", 0 + ""); //0刷新1加载
		commonMap.put("page", 1 + "");  
		commonMap.put("pageSize", 1 + "");
		return commonMap;
	}
	
	
	public static List<InformationGroupBean> getInformationList(ResultItem resultItem) throws Exception {
		resultItem.getItems("data");
		List<InformationGroupBean> newsGroupItemList = new ArrayList<InformationGroupBean>();
		return newsGroupItemList;
	}
	
	public static InformationInfoBean getInformationGroupBean(ResultItem resultItem) throws Exception {
		InformationInfoBean informationInfoBean=new InformationInfoBean();
		return informationInfoBean;
	}

}
