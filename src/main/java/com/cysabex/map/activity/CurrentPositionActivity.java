/*
 * Shows a Baidu map of the device's located position and works in one of two modes chosen by the
 * "state" extra. In mode 0 the title button takes a map snapshot, saves it and returns the image
 * path with RESULT_OK. In mode 1 a long press drops a marker and reverse-geocodes that point into
 * address; the title button then returns the point and address. The location listener feeds
 * position fixes to the map's location layer. The GeoCoder, location client and map view are
 * created in initData and initView and are released together in onDestroy.
 */
package com.cysabex.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.standard.R;

public class CurrentPositionActivity extends BaseTitleActivity implements OnGetGeoCoderResultListener {

    private MapView Map_Screenshot_View;//百度地图控件
    private BitmapDescriptor bdA;//构建Marker图标
    private BaiduMap mBaiduMap;//当前地图
    private LocationClient myLocationClient;//定位请求客户端
    public MyLocationListenner myListenner = new MyLocationListenner();//定义监听接口
    private ImageView right_screenshot_image;//右边TitleBar按钮
    private GeoCoder mSearch = null;
    public int state = 0;//0截屏 1选定地址
    private boolean isFirstLoc = true;// 是否首次定位
    private String address;//当前地址
    /**
     * The long-pressed point in mode 1; it stays null until the first long press, and viewClick
     * refuses to return a result while it is null.
     */
    private LatLng currentPt;
    /**
     * Used as the result code when mode 1 returns a point, so callers must compare against 100,
     * not RESULT_OK.
     */
    public static final int REQUEST_LOCATION_IMAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; state is read before the layout is set because initView switches on it.
        state = getIntent().getExtras().getInt("state");
        setMainContentView(R.layout.current_position_screenshot_activity);
    }

    @Override
    protected void setListener() {
        // myLocationClient is created in initData, so initData must have run before this
        // registration.
        myLocationClient.registerLocationListener(myListenner);
        right_screenshot_image.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bdA = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_icon);
        //声明LocationClient类
        myLocationClient = new LocationClient(getApplicationContext());
        CommonUtils.InitLocation(myLocationClient);
        //获取地址
        mSearch = GeoCoder.newInstance();
        // Only the reverse-geocode callback does anything; it fills address for the mode-1 result.
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    protected void initView() {
        right_screenshot_image = (ImageView) findViewById(R.id.iv_head_title_right);
        right_screenshot_image.setVisibility(View.VISIBLE);
        Map_Screenshot_View = (MapView) findViewById(R.id.current_position_screenshot);
        mBaiduMap = Map_Screenshot_View.getMap();
        mBaiduMap.setMyLocationEnabled(true);//开启定位图层
        // Any state other than 0 or 1 leaves the default title and icon, and the title button then
        // does nothing in viewClick.
        switch (state) {
            case 0:
                //截屏
                setTitleContent(getResourceString(R.string.map_screenshot_title));
                right_screenshot_image.setImageResource(ResourceUtils.getDrawableResourceByName("ic_screen_short"));
                break;
            case 1:
                //选定位置
                setTitleContent(getResourceString(R.string.map_location_title));
                right_screenshot_image.setImageResource(R.drawable.save);
                // The long-press handler is installed only in mode 1, so in mode 0 currentPt stays
                // null.
                Listtener();
                break;
            default:
                break;
        }
    }

    @Override
    protected void viewClick(View view) {
        if (view.getId() == R.id.iv_head_title_right) {
            switch (state) {
                case 0:
                    //截屏
                    LoadingDialog.show(this);
                    // The snapshot arrives asynchronously in callback, which also dismisses the
                    // loading dialog shown just above.
                    mBaiduMap.snapshot(callback);
                    break;
                case 1:
                    //选定位置
                    if (currentPt == null) {
                        CommonUtils.showToast(this, getResources().getString(R.string.repay_not_select_location));
                    } else {
                        Intent data = new Intent();
                        // address may still be null if the reverse-geocode result for the latest
                        // point has not arrived yet.
                        data.putExtra("data", currentPt);
                        data.putExtra("address", address);
                        setResult(REQUEST_LOCATION_IMAGE, data);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        Map_Screenshot_View.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Map_Screenshot_View.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered and the client stopped before the map view is destroyed, so
        // no later fix reaches a destroyed map.
        myLocationClient.unRegisterLocationListener(myListenner);
        myLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        Map_Screenshot_View.onDestroy();
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Each fix updates the location layer, with the heading fixed at 100, and resets the zoom
         * to 17. Only the first fix also pans the camera onto the position.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null || mBaiduMap == null) {
                return;
            }
            // 构造定位数据
            MyLocationData mylocationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(mylocationData);
            // This runs on every fix, so any zoom the user sets is overridden at the next update.
            MapStatusUpdate map = MapStatusUpdateFactory.zoomTo(17f);
            mBaiduMap.setMapStatus(map);
            // isFirstLoc makes the camera follow only the first fix, so later fixes do not pull
            // the view away from where the user has panned.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate mapTwo = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(mapTwo);
            }
        }
    }

    /**
     * 截取图片回调接口
     */
    BaiduMap.SnapshotReadyCallback callback = new BaiduMap.SnapshotReadyCallback() {
        // Saves the bitmap through ImageUtils and returns its path as "imagePath" with RESULT_OK.
        // It then stops location updates, dismisses the dialog and closes the screen.
        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            String saveImgPath = ImageUtils.saveBitmap(snapshot, true);
            //返回结果
            Intent intent = new Intent();
            intent.putExtra("imagePath", saveImgPath);
            setResult(Activity.RESULT_OK, intent);
            myLocationClient.stop();
            LoadingDialog.dismiss(CurrentPositionActivity.this);
            finish();
        }
    };

    /**
     * Marks currentPt with a draggable icon and starts a reverse-geocode request; the resulting
     * address arrives later in onGetReverseGeoCodeResult.
     */
    private void updateMapState() {
        if (currentPt == null) {
            CommonUtils.showToast(this, getResources().getString(R.string.select_fail));
            return;
        }
        MarkerOptions ooA = new MarkerOptions()
                .position(currentPt).icon(bdA).zIndex(9)
                .draggable(true);
        mBaiduMap.addOverlay(ooA);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(currentPt));
    }

    /**
     * 地图监听回调返回值
     */
    private void Listtener() {
        // On each long press, any earlier marker is removed first, so at most one chosen point is
        // shown, and that point replaces currentPt.
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                if (currentPt != null) {
                    // clear() removes every overlay on the map, not only the previous marker.
                    mBaiduMap.clear();
                }
                currentPt = point;
                updateMapState();
            }
        });
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Each result overwrites address, so the value returned belongs to the last request
        // answered.
        address = result.getAddress();
    }
}
