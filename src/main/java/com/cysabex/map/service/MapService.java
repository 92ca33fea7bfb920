/*
 * Sends the map screen's requests and turns the replies into bean lists for a ServiceListener.
 * Each method builds an ordered map of request fields: a type code, the industry from the app's
 * base info, and paging or coordinates where used. It hands that map to RequestUtils with an
 * anonymous JsonRequestListener, whose resultHandle parses the reply. Results carry a numeric tag
 * per method: 1 for location and the distance list, 2 for the rating list, 3 for distance search,
 * 4 for rating search and 5 for advertisement images. Failures pass null when the reply is
 * unsuccessful and the exception when parsing throws.
 */
package com.cysabex.map.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.baidu.mapapi.model.LatLng;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.map.bean.MapShopBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapService extends BaseService{

	public MapService(Context ctx, BaseService.ServiceListener listner) {
		super(ctx, listner);
	}
	
	/**
	 * 	设置位置
	 */
	public void setAddress(Double latitude, Double longitude) {

		// The coordinates become text by string concatenation, so a null Double is sent as the
		// text "null"; the "setLocation" key carries the logged-in user's id.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040601");
		map.put("longitude",""+longitude);
		map.put("latitude",""+latitude);
		map.put("setLocation", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag, ResultItem resultItem,int actionId) {
						// This callback reports tag 1 with the "result" string whatever
						// successflag says; only an exception while reading it is reported as a
						// failure.
						try{
							String string = resultItem.getString("result");
							// Shares tag 1 with getMapShopDistance, so a listener that uses both
							// tells them apart by the object: a String here, a List of MapShopBean
							// there.
							serviceListener.onRequestServiceSuccess(1,string);
						}catch(Exception e){
							serviceListener.onRequestServiceFailed(e);
						}

					}
				});
	}


	public void getMapShopDistance(LatLng ll, int page) {

		// ll is dereferenced while the map is built, so a null ll throws here, in the caller,
		// before any request is made.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040702");
		// industryId is read from CysaBexApp.getBaseInfo() at the moment of the call.
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		map.put("longitude",String.valueOf(ll.longitude));
		map.put("latitude",String.valueOf(ll.latitude));
		map.put("page", String.valueOf(page));
		// Page size is fixed at 10 for every list request in this class; page is sent exactly as
		// given.
		map.put("pageSize", "10");
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag, ResultItem resultItem,int actionId) {
						if (successflag) {
							try {
								List<MapShopBean> lists = new ArrayList<>();
								// An empty "data" array yields an empty list reported as success;
								// if getItems returns null, the for-each loop throws and the catch
								// passes that exception to onRequestServiceFailed.
								List<ResultItem> items = resultItem.getItems("data");
									for(ResultItem myResultItem:items){
										MapShopBean shopBean = new MapShopBean();
										shopBean.setShopId(String.valueOf(myResultItem.getIntValue("shopId")));
										shopBean.setShopName(myResultItem.getString("shopName"));
										// Numeric fields are read as numbers and stored as text,
										// e.g. a distance of 350 becomes "350".
										shopBean.setDistance(String.valueOf(myResultItem.getIntValue("distance")));
										shopBean.setAddress(myResultItem.getString("address"));
										shopBean.setLongitude(String.valueOf(myResultItem.getDoubleValue("longitude")));
										shopBean.setLatitude(String.valueOf(myResultItem.getDoubleValue("latitude")));
										shopBean.setPhoneNumber(myResultItem.getString("phoneNumber"));
										lists.add(shopBean);
									}
								serviceListener.onRequestServiceSuccess(1,lists);
							} catch (Exception e) {
								serviceListener.onRequestServiceFailed(e);
							}
						}else{
							// Null here means the reply itself was unsuccessful, as opposed to a
							// parsing exception.
							serviceListener.onRequestServiceFailed(null);
						}

					}
				});
	}


	public void getMapShopEvaluate(int page) {

		// Same request shape as getMapShopDistance, with its own type code and no coordinates.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040704");
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		map.put("page", String.valueOf(page));
		map.put("pageSize", "10");
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag, ResultItem resultItem,int actionId) {
						if (successflag) {
							try {
								List<MapShopBean> lists = new ArrayList<>();
								List<ResultItem> items = resultItem.getItems("data");
									for(ResultItem myResultItem:items){
										MapShopBean shopBean = new MapShopBean();
										shopBean.setShopId(String.valueOf(myResultItem.getIntValue("shopId")));
										shopBean.setShopName(myResultItem.getString("shopName"));
										shopBean.setAddress(myResultItem.getString("address"));
										shopBean.setLongitude(String.valueOf(myResultItem.getDoubleValue("longitude")));
										shopBean.setLatitude(String.valueOf(myResultItem.getDoubleValue("latitude")));
										shopBean.setPhoneNumber(myResultItem.getString("phoneNumber"));
										// The rating lists fill level from "grade" and leave
										// distance unset on each bean.
										shopBean.setLevel(String.valueOf(myResultItem.getIntValue("grade")));
										lists.add(shopBean);
									}
								// Tag 2 marks the rating list.
								serviceListener.onRequestServiceSuccess(2,lists);
							} catch (Exception e) {
								serviceListener.onRequestServiceFailed(e);
							}
						}else{
							serviceListener.onRequestServiceFailed(null);
						}

					}
				});
	}
	/**
	 * 搜索距离最近的门店
	 */
	public void mapShopDistanceSearch(LatLng ll, int page,String searchContent) {

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040703");
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		map.put("longitude",String.valueOf(ll.longitude));
		map.put("latitude",String.valueOf(ll.latitude));
		map.put("page", String.valueOf(page));
		map.put("pageSize", "10");
		// The search text travels in a separate RequestMap given as the second argument to
		// addRequestEntity, not in the field map.
		RequestMap requestMap = new RequestMap();
		requestMap.put("searchContent", searchContent);

		RequestUtils.addRequestEntity(map, requestMap,new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag, ResultItem resultItem,int actionId) {
						if (successflag) {
							try {
								List<MapShopBean> lists = new ArrayList<>();
								List<ResultItem> items = resultItem.getItems("data");
									for(ResultItem myResultItem:items){
										MapShopBean shopBean = new MapShopBean();
										shopBean.setShopId(String.valueOf(myResultItem.getIntValue("shopId")));
										shopBean.setShopName(myResultItem.getString("shopName"));
										shopBean.setDistance(String.valueOf(myResultItem.getIntValue("distance")));
										shopBean.setAddress(myResultItem.getString("address"));
										shopBean.setLongitude(String.valueOf(myResultItem.getDoubleValue("longitude")));
										shopBean.setLatitude(String.valueOf(myResultItem.getDoubleValue("latitude")));
										shopBean.setPhoneNumber(myResultItem.getString("phoneNumber"));
										lists.add(shopBean);
									}
								// Tag 3 marks the distance search result.
								serviceListener.onRequestServiceSuccess(3,lists);
							} catch (Exception e) {
								serviceListener.onRequestServiceFailed(e);
							}
						}else{
							serviceListener.onRequestServiceFailed(null);
						}

					}
				});
	}
	/**
	 * 按评价搜索门店
	 * @param page
	 * @param searchContent
	 */
	public void searchMapShopEvaluate(int page,String searchContent) {

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040705");
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		map.put("page", String.valueOf(page));
		map.put("pageSize", "10");
		// As in mapShopDistanceSearch, searchContent goes in its own RequestMap.
		RequestMap requestMap = new RequestMap();
		requestMap.put("searchContent", searchContent);
		
		RequestUtils.addRequestEntity(map, requestMap,new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag, ResultItem resultItem,int actionId) {
						if (successflag) {
							try {
								List<MapShopBean> lists = new ArrayList<>();
								List<ResultItem> items = resultItem.getItems("data");
									for(ResultItem myResultItem:items){
										MapShopBean shopBean = new MapShopBean();
										shopBean.setShopId(String.valueOf(myResultItem.getIntValue("shopId")));
										shopBean.setShopName(myResultItem.getString("shopName"));
										shopBean.setAddress(myResultItem.getString("address"));
										shopBean.setLongitude(String.valueOf(myResultItem.getDoubleValue("longitude")));
										shopBean.setLatitude(String.valueOf(myResultItem.getDoubleValue("latitude")));
										shopBean.setPhoneNumber(myResultItem.getString("phoneNumber"));
										shopBean.setLevel(String.valueOf(myResultItem.getIntValue("grade")));
										lists.add(shopBean);
									}
								// Tag 4 marks the rating search result.
								serviceListener.onRequestServiceSuccess(4,lists);
							} catch (Exception e) {
								serviceListener.onRequestServiceFailed(e);
							}
						}else{
							serviceListener.onRequestServiceFailed(null);
						}

					}
				});
	}

	public void getAdvertisementImage() {
		// No paging or coordinates are sent; each entry of "data" becomes one ImageBean holding
		// its image path and its "advertLink" value as link.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040701");
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem result,int actionId) {
				if(successflag) {
					try{
						List<ResultItem> items =result.getItems("data");
						List<ImageBean> imageBeans = new ArrayList<>();
						for(ResultItem image : items) {
							ImageBean imageBean = new ImageBean();
							imageBean.setImagePath(image.getString("imagePath"));
							imageBean.setLinkUrl(image.getString("advertLink"));
							imageBeans.add(imageBean);
						}
						// Tag 5 is the only tag MapAroundShop acts on.
						serviceListener.onRequestServiceSuccess(5,imageBeans);
					}catch(Exception e){
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
}
