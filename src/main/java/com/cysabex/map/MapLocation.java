/*
 * Owns the app's single map and location feed. It creates or adopts a MapView, sets the BaiduMap
 * to normal type at zoom 15 with the my-location layer on, and starts a LocationClient that
 * reports to this object. Each fix is stored and drawn as the my-location dot; the first fix after
 * init, or after setStartMoveLocation(true), also pans the map to it. Other classes reach the map
 * through getmBaiduMap and the latest fix through getCity and getLatLng. One of the init methods
 * must therefore run before the map is used, and until a fix arrives getCity gives "" and
 * getLatLng gives null.
 */
package com.cysabex.map;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class MapLocation implements BDLocationListener {

    private static final String TAG = MapLocation.class.getName();

    private static final boolean D = true;

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    public static MapLocation instance=null;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    private LocationClient mLocClient;

    private BitmapDescriptor mCurrentMarker;

    private BaiduMapOptions mapOptions;

    /**
     * Holds the latest fix from onReceiveLocation and is stored even when null, so a null report
     * sends moveLocalAdreess, getCity and getLatLng back to their no-fix behaviour.
     */
    private BDLocation myLocation;

    /**
     * True until a fix has centered the map; setStartMoveLocation can set it back so the next fix
     * re-centers.
     */
    private boolean isFirstLoc = true;

    private Context mContext;

    public static MapLocation getInstance() {
        if (instance == null) {
            instance = new MapLocation();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private MapLocation() {

    }

    /**
     * 初始化方法，需要调用改类的时候可以调用
     */
    public void init(Context context) {
        mContext = context;
        // Builds its own MapView from the context; the two-argument init instead adopts a view
        // that already sits in a layout.
        mMapView = new MapView(context);
        oncreate();
    }

    /**
     * 初始化方法，允许传入MapView
     *
     * @param context
     * @param mapView
     */
    public void init(Context context, MapView mapView) {
        mContext = context;
        mMapView = mapView;
        oncreate();
    }

    /**
     * oncreate后台管理
     */
    private void oncreate() {

        mBaiduMap = mMapView.getMap();
        mapOptions = new BaiduMapOptions();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 15 is the zoom level the map starts at.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));

        // 定位初始化
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is Baidu's own latitude/longitude system, which matches the map, so fixes are
        // drawn without conversion.
        option.setCoorType("bd09ll");//设置百度地图类型
        // The scan span is in milliseconds, so 10000 asks for a fix about every 10 seconds.
        option.setScanSpan(10000);//10s刷新
        // "all" asks for address details with each fix; getCity reads them.
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        // Started after setLocOption, so the first request already uses these options.
        mLocClient.start();
    }

    /**
     * 获取mapview对象
     *
     * @return
     */
    public MapView getmMapView() {
        return mMapView;
    }

    /**
     * 获取baiduMap对象
     *
     * @return
     */
    public BaiduMap getmBaiduMap() {
        return mBaiduMap;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        myLocation = bdLocation;
        // The check comes after the assignment, so a null report still clears the stored fix
        // before returning.
        if (bdLocation == null || mMapView == null) {
            return;
        }

        // 地图位置点发送变化
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                // 此处设置开发者获取到的方向信息，在0-360之间，顺时针方向
                .direction(100).latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        // The fix's radius sets the accuracy circle around the dot; the direction is fixed at 100
        // degrees rather than taken from the fix.
        mBaiduMap.setMyLocationData(locData);
        // Only the first fix pans the map; later fixes move just the dot and leave the view where
        // the user put it.
        if (isFirstLoc) {// 表示初次定位
            isFirstLoc = false;
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            if (D) {
                Log.i("good", "经纬度=====" + ll.toString());
            }
            // Animates a pan to the new center and keeps the current zoom.
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 移动到当前位置
     */
    public void moveLocalAdreess() {
        // Uses the last stored fix and does nothing until one has arrived.
        if (myLocation == null) {
            return;
        }
        LatLng ll = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);

    }

    /**
     * 移动到指定显示
     * @param ll
     */
    public void moveToAdreess(LatLng ll){
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * 获取当前城市
     *
     * @return
     */
    public String getCity() {
        String city = "";
        try {
            // Without a fix, myLocation is null and this throws; the catch leaves the "" default
            // in place.
            city = myLocation.getCity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * 获取当前位置，也就是获取当前位置的经纬度
     *
     * @return
     */
    public LatLng getLatLng() {
        LatLng ll = null;
        try {
            // Same pattern: without a fix the caught exception leaves ll null, so callers such as
            // the shop window's route action can receive null.
            ll = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ll;
    }

    /**
     * 停止定位
     */
    public void cancelLocClient() {
        // Both stop and start need init first, because mLocClient is created there.
        mLocClient.stop();
    }

    /**
     * 开启定位
     */
    public void startLocClient() {
        mLocClient.start();
    }

    /**
     * 初始化也可以控制地图是否需要跳动
     */
    public void setStartMoveLocation(boolean startMove) {
        // Passing true makes the next fix re-center the map; passing false skips even the first
        // pan.
        isFirstLoc = startMove;
    }
}
