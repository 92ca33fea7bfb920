/*
 * Builds the form parameters for specific server requests. Each method creates a fresh
 * insertion-ordered map starting with the requestType code, adds the logged-in user id or location
 * and paging fields, stores it in the static commonMap and returns it.
 */
package com.cysabex.common.others.http;

import com.baidu.mapapi.model.LatLng;
import com.cysabex.common.CysaBexApp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestFixedParam {

	private static final String TAG = RequestFixedParam.class.getName();
	private static final boolean D = true;
	private static final String PAGE_SIZE = "10";
	/**
	 * Replaced on every call; each call returns its new instance, so earlier results are not
	 * altered by later calls.
	 */
	private static Map<String, String> commonMap;

	/**
	 * 获取通讯录朋友列表
	 */
	public static Map<String, String> getAddressBookFriends(List<String> list) {
		commonMap = new LinkedHashMap<String, String>();
		commonMap.put("requestType", "020108");
		commonMap.put("userId", CysaBexApp.getLoginUserId());
		return commonMap;
	}

	/**
	 * 搜索周边朋友
	 */
	public static Map<String, String> getAroundFriends(LatLng point) {
		commonMap = new LinkedHashMap<String, String>();
		// If point is null, the exception is caught and the map is returned holding only
		// requestType.
		try {
			commonMap.put("requestType", "040605");
			commonMap.put("longitude", String.valueOf(point.longitude));
			commonMap.put("latitude", String.valueOf(point.latitude));
			commonMap.put("userId", CysaBexApp.getLoginUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commonMap;
	}

	/**
	 * 搜索周边朋友  通讯录
	 */
	public static Map<String, String> getAroundFriendsAdrress(LatLng point) {
		commonMap = new LinkedHashMap<String, String>();
		try {
			commonMap.put("requestType", "040606");
			commonMap.put("longitude", String.valueOf(point.longitude));
			commonMap.put("latitude", String.valueOf(point.latitude));
			commonMap.put("userId", CysaBexApp.getLoginUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commonMap;
	}


	/**
	 * 获取店铺类型
	 */
	public static Map<String, String> getMapShopType(LatLng centerPoint, String action, int targetPage) {
		// Here the request type comes from the caller. A null base info or centre point likewise
		// leaves only requestType in the map.
		commonMap = new LinkedHashMap<String, String>();
		try {
			commonMap.put("requestType", action);
			commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
			commonMap.put("longitude", String.valueOf(centerPoint.longitude));
			commonMap.put("latitude", String.valueOf(centerPoint.latitude));
			// page is sent as given, alongside a fixed pageSize of 10.
			commonMap.put("page", String.valueOf(targetPage));
			commonMap.put("pageSize", PAGE_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commonMap;
	}

	/**
	 * @Description:添加名片夹中销售人员
	 * @param salesExtendCode
	 */
	public static Map<String, String> getAddSaleMan(String salesExtendCode) {
		commonMap = new LinkedHashMap<String, String>();
		try {
			commonMap.put("requestType", "020202");
			commonMap.put("salesExtendCode", salesExtendCode);
			commonMap.put("customerId", CysaBexApp.getLoginUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commonMap;
	}

}
