/*
 * Thin pass-through layer for the shop map screen: each method forwards its arguments unchanged to
 * one MapService. That service is built with the serviceListener held by BaseBo, so every reply
 * and failure for these requests reaches that listener and not this class. Callers only choose
 * which request to send.
 */
package com.cysabex.map.bo;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.map.service.MapService;

public class MapBo extends BaseBo{

	private MapService mapService;
	public MapBo(Context ctx, BaseService.ServiceListener listener) {
		super(ctx, listener);
		this.mapService = new MapService(ctx, this.serviceListener);
	}
	
	public void setAddress(Double latitude, Double longitude) {
		mapService.setAddress(latitude, longitude);
	}
	
	public void getMapShopDistance(LatLng ll, int page) {
		mapService.getMapShopDistance(ll, page);
	}
	
	public void getMapShopEvaluate(int page) {
		mapService.getMapShopEvaluate(page);
	}
	/**
	 * 搜索距离最近的门店
	 */
	public void mapShopDistanceSearch(LatLng ll, int page, String searchContent) {
		mapService.mapShopDistanceSearch(ll, page, searchContent);
	}
	/**
	 * 按评价搜索门店
	 * @param page
	 * @param searchContent
	 */
	public void searchMapShopEvaluate(int page, String searchContent) {
		mapService.searchMapShopEvaluate(page, searchContent);
	}
	
	public void getAdvertisementImage() {
		mapService.getAdvertisementImage();
	}


}
