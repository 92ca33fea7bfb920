/*
 * Lets the user pick a location on a Baidu map by long press, by keyword search with city-limited
 * suggestions, or from an incoming "latlng" extra. Each pick goes through setLocation, which draws
 * a single marker, recenters the map and asks LocationSyntony to reverse-geocode the point. The
 * resulting address arrives in Address, which stores it and attaches the title-bar save button.
 * Save returns selectLocation and selectAddress with result code 600. The shared MapLocation
 * instance is bound to this map view and supplies both the device position and the city used to
 * scope searches.
 */
package com.cysabex.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.map.MapDisplayInforWindow;
import com.cysabex.map.MapLocation;
import com.cysabex.map.MapOnMarkerClickListener;
import com.cysabex.standard.R;

import java.util.List;

public class MapLocationActivity extends BaseTitleActivity implements TextView.OnEditorActionListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener,
        AdapterView.OnItemClickListener, BaiduMap.OnMapLongClickListener, LocationSyntony.AddressCallback {
    private MapOnMarkerClickListener marker;
    private MapView mMapView;// 百度地图
    private BitmapDescriptor bdA;// 构建Marker图标
    private boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;// 定位类型
    private AutoCompleteTextView zanyText = null;
    private MapDisplayInforWindow info = null;
    private PoiSearch mPoiSearch;
    private SuggestionSearch mSuggestionSearch;
    private ArrayAdapter<String> mSugAdapter;
    private BaiduMap mBaiduMap;
    private ImageView search;
    private ImageView lacation;
    private ImageView delete;
    private MapLocation mapl;
    public static final String LATLNGDATA = "latlng";
    public static final String ADDRESSDATA = "address";
    /**
     * Result code sent with the chosen point, so callers must check for 600 rather than RESULT_OK.
     */
    public static final int ADDRESSRESULT = 600;
    /**
     * Both values are set by a pick and cleared by the delete button; save returns them even when
     * they are null.
     */
    private LatLng selectLocation = null;
    private String selectAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_utils_map);
        setTitleContent(getResources().getString(R.string.map_location_title));
    }

    @Override
    protected void setListener() {
        // mBaiduMap, mPoiSearch and mSuggestionSearch are created in initData, so initData must
        // run before this method.
        mBaiduMap.setOnMapLongClickListener(this);
        search.setOnClickListener(this);
        lacation.setOnClickListener(this);
        delete.setOnClickListener(this);
        zanyText.setOnEditorActionListener(this);
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        zanyText.setOnItemClickListener(this);
        zanyText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                /**
                 * 使用建议搜索服务获取建议列表
                 * 结果在onSuggestionResult()中更新
                 */
                if (cs.length() > 0) {
                    // Empty text sends no request, so clearing the box leaves the last suggestions
                    // in place; results come back in onGetSuggestionResult.
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(cs.toString()).city(
                                    mapl.getCity()));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    protected void initData() {
        // mMapView comes from initView, so initView must run first; binding the shared MapLocation
        // to this view is what onDestroy checks later.
        mapl = MapLocation.getInstance();
        mapl.init(this, mMapView);
        mapl.setStartMoveLocation(true);//击中定位中心
        mBaiduMap = mMapView.getMap();
        // 当输入关键字变化时，动态更新建议列表
        mSugAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        zanyText.setAdapter(mSugAdapter);
        mPoiSearch = PoiSearch.newInstance();
        mSuggestionSearch = SuggestionSearch.newInstance();
        bdA = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_icon);
        marker = new MapOnMarkerClickListener(mBaiduMap);
        info = MapDisplayInforWindow.getInstance();
        info.init(this);
        // Sets zoom level 17 without moving the map centre.
        setShowViewLevel(17);
        if (getIntent().getParcelableExtra(LATLNGDATA) != null){
        	// When a starting point is passed in, the flag set above is switched back off, and
        	// that point is marked and reverse-geocoded instead.
        	mapl.setStartMoveLocation(false);
        LatLng lacation = (LatLng) getIntent().getParcelableExtra(LATLNGDATA);
        setLocation(lacation);
        }
    }

    @Override
    protected void initView() {
        mMapView = (MapView) findViewById(R.id.current_position_screenshot);
        zanyText = (AutoCompleteTextView) findViewById(R.id.xyzt_map_find_edit);
        search = (ImageView) findViewById(R.id.map_search);
        lacation = (ImageView) findViewById(R.id.map_lacation);
        delete = (ImageView) findViewById(R.id.map_delete);
    }

    @Override
    protected void viewClick(View arg0) {
        if (arg0.getId() == R.id.map_lacation) {
            // Recentres on the device position through MapLocation and highlights the location
            // button.
            mapl.moveLocalAdreess();
            setColor(2);
        } else if (arg0.getId() == R.id.map_search) {
            setColor(1);
        } else if (arg0.getId() == R.id.map_delete) {
            setColor(3);
            // Removes every overlay and forgets the selection, so a save at this point returns
            // null for both the point and the address.
            mBaiduMap.clear();
            selectLocation = null;
            selectAddress = null;
        } else if (arg0.getId() == R.id.iv_head_title_right) {
        	// Reached only after Address has attached this screen as the title-right listener,
        	// which happens once a reverse-geocode result has arrived.
        	Intent it = new Intent();
        	it.putExtra(LATLNGDATA, selectLocation);
        	it.putExtra(ADDRESSDATA, selectAddress);
        	setResult(ADDRESSRESULT, it);
        	finish();
		}
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map tab may already have taken the shared MapLocation back; its client keeps running.
        if (mapl.getmMapView() == mMapView) {
            mapl.cancelLocClient();
        }
        mBaiduMap.setMyLocationEnabled(false);
        //在activity执行onDestroy时，必须调用mapView.onDestroy()
        mMapView.onDestroy();
        mMapView = null;
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    /**
     * Hides the keyboard and searches the first result page (page 0) for the trimmed text inside
     * MapLocation's current city. Returning false lets the editor's default action handling go
     * ahead as well.
     */
    @Override
    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        CommonUtils.hideSoftinput(this, zanyText);
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(mapl.getCity())
                .keyword(zanyText.getText().toString().trim()).pageNum(0));
        setShowViewLevel(17);
        return false;
    }

    @Override
    public void onGetSuggestionResult(com.baidu.mapapi.search.sug.SuggestionResult res) {
        // A null list leaves the old entries. Otherwise only suggestions with coordinates are
        // listed: for three suggestions where one has no pt, the dropdown shows two keys.
        List<SuggestionResult.SuggestionInfo> suggest = res.getAllSuggestions();
        if (suggest != null) {
            mSugAdapter.clear();
            for (int i = 0; i < suggest.size(); i++) {
                if (suggest.get(i).pt != null) {
                    mSugAdapter.add(suggest.get(i).key);
                }
            }
            mSugAdapter.notifyDataSetChanged();
        } else {
            return;
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {

    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result or RESULT_NOT_FOUND shows the no-result toast. Any error other than
        // NO_ERROR and AMBIGUOUS_KEYWORD shows nothing.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            CommonUtils.showToast(this, getString(R.string.map_result_null));
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            try {
                System.out.println("search result = " + result.getAllPoi().get(0).address + "lating = " + result.getAllPoi().get(0).location + "name = " + result.getAllPoi().get(0).name);
                // Only the first POI is used. If the list is empty or missing, the resulting
                // exception is caught below and reported as no result.
                setLocation(result.getAllPoi().get(0).location);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToast(this, getString(R.string.map_result_null));
            }
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // Builds one message listing the suggested cities: for cities A and B it reads the
            // "exist" text, then "A,B,", then the no-result text.
            String strInfo = getResources().getString(R.string.exist);
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += getString(R.string.map_result_null);
            CommonUtils.showToast(this, strInfo);
        }
    }

    /**
     * Clears every overlay and then draws a single draggable marker at ll, so only the latest pick
     * is shown. The marker carries a Bundle with type 100, the point's coordinates, the device's
     * current position from MapLocation as startLocation and ll as endLocation. The map then pans
     * to ll, and the reverse-geocode request is started with this activity as its callback.
     */
    private void setLocation(LatLng ll) {
        mBaiduMap.clear();
        selectLocation = ll;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putDouble("latitude", ll.latitude);
        bundle.putDouble("longitude", ll.longitude);
        bundle.putParcelable("startLocation", mapl.getLatLng());
        bundle.putParcelable("endLocation", ll);
        MarkerOptions ooA = new MarkerOptions()
                .position(ll).icon(bdA).zIndex(9)
                .draggable(true).extraInfo(bundle);
        mBaiduMap.addOverlay(ooA);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        // selectLocation is set at once, but selectAddress changes only when Address is called
        // back.
        LocationSyntony.getInstance().initialize(ll, this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Picking a suggestion has already put its text into the box, so the search runs on that
        // text in the current city.
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(mapl.getCity())
                .keyword(zanyText.getText().toString().trim()).pageNum(0));
        setShowViewLevel(17);
    }

    /**
     * 1 toggles the search box and highlights the search button only while the box is shown. 2 and
     * 3 hide the box and highlight the location or delete button. Any other value changes nothing.
     */
    public void setColor(int i) {
        switch (i) {
            case 1:
                if (zanyText.getVisibility() == View.GONE) {
                    zanyText.setVisibility(View.VISIBLE);
                    search.setBackgroundColor(getResources().getColor(R.color.alpha_black));
                } else {
                    zanyText.setVisibility(View.GONE);
                    search.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                }
                delete.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                lacation.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                break;
            case 2:
                zanyText.setVisibility(View.GONE);
                delete.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                search.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                lacation.setBackgroundColor(getResources().getColor(R.color.alpha_black));
                break;
            case 3:
                delete.setBackgroundColor(getResources().getColor(R.color.alpha_black));
                zanyText.setVisibility(View.GONE);
                search.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                lacation.setBackgroundColor(getResources().getColor(R.color.new_color_background));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLongClick(LatLng ll) {
        setLocation(ll);
    }

    private void setShowViewLevel(int number) {
        MapStatusUpdate map = MapStatusUpdateFactory.zoomTo(number);
        mBaiduMap.setMapStatus(map);
    }

    public void syntony(String address) {
    }
	@Override
	public void Address(String address) {
		// A null address only adds a toast; it is still stored and the save button is still
		// attached below.
		if (address == null) {
			CommonUtils.showToast(this, getResources().getString(
					R.string.location_obtain_fail));
		}
		System.out.println(getResources().getString(R.string.callback_return_address)+address);
		selectAddress = address;
		// The save button is attached on every callback, a null address included, so once any pick
		// has been geocoded the user can return a result.
		setTitleRightListener(R.drawable.save, this);
	}
}
