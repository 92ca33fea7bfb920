/*
 * Routes marker taps on a BaiduMap to the matching info window, judged by the marker's extra
 * Bundle. Type 100 marks the current-position marker, whose address is first fetched by reverse
 * geocoding. A true "shopFlag" selects the shop window, and anything else opens the person window.
 * The tapped marker and its Bundle are kept in fields, so the asynchronous geocode callback can
 * write "address" into the Bundle and pass the marker to MapDisplayInforWindow.locationShow.
 */
package com.cysabex.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class MapOnMarkerClickListener implements BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener {
    private GeoCoder mSearch;

    private Marker marker;

    /**
     * 在Extras中存储的aroundBeanKey
     */
    public static final String AROUNDKEY = "aroundItem";

    private Bundle info;

    private static final String TAG = MapOnMarkerClickListener.class.getName();

    private static final boolean D = true;

    /**
     * 构造方法，设置Marker点击事件
     *
     * @param baiduMap 地图控件
     */
    public MapOnMarkerClickListener(BaiduMap baiduMap) {
        // Registers itself in the constructor, so creating the object is all it takes to handle
        // marker clicks on that map.
        baiduMap.setOnMarkerClickListener(this);
    }

    /* (non-Javadoc)
     * @see com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener#onMarkerClick(com.baidu.mapapi.map.Marker)
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        this.marker = marker;
        // 获取地址
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        info = marker.getExtraInfo();
        // getInt gives 0 for a missing "type" and getBoolean gives false for a missing "shopFlag",
        // so a marker with neither key opens the person window.
        if (100 == info.getInt("type")) {// 代表当前位置
            LatLng latlng = new LatLng(info.getDouble("latitude"), info.getDouble("longitude"));
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));

        } else if (info.getBoolean("shopFlag")) {
            // 这是店家
            ShopDisplayInforWindow.getInstance().displayShopWindow(marker);
        } else {
            MapDisplayInforWindow.getInstance().displayFriends(marker);// 显示弹出窗口
        }
        // Returning false tells the map the click was not consumed.
        return false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // 获取地理编码

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Both branches take the same steps. On failure the address is null when there is no
        // result, or whatever getAddress returns on an error result, so locationShow may show a
        // blank line.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            // 获取反向地址编号失败
            // No result: no address (getAddress() on a null result would throw).
            info.putString("address", reverseGeoCodeResult == null ? null : reverseGeoCodeResult.getAddress());
            marker.setExtraInfo(info);
            MapDisplayInforWindow.getInstance().locationShow(marker);
            marker.setVisible(true);
        } else {
            // 成功获取反向地址
            info.putString("address", reverseGeoCodeResult.getAddress());
            marker.setExtraInfo(info);
            MapDisplayInforWindow.getInstance().locationShow(marker);
            marker.setVisible(true);
        }

    }

}
