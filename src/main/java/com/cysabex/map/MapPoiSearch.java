/*
 * Wraps Baidu's keyword suggestion and POI city search, both scoped to the city of MapLocation's
 * latest fix. init must run first: it creates both search clients and registers this object as the
 * listener for their asynchronous results. Suggestions go straight to MapAroundFragement's
 * adapter. A city search asks for one result; on success the map is cleared, that place is marked
 * and the map is centered on it, while no-result and ambiguous-keyword outcomes show toasts.
 */
package com.cysabex.map;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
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
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.standard.R;

/**
 * 地图搜索类
 */
public class MapPoiSearch implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    private static final String TAG = MapPoiSearch.class.getName();

    public static MapPoiSearch instance;

    /**
     * Poi搜索类
     */
    private PoiSearch mPoiSearch = null;

    /**
     * 关键词提示类
     */
    private SuggestionSearch mSuggestionSearch = null;

    /**
     * 上下文参数
     */
    private Context mContext;

    /**
     * baiduMap
     */
    private BaiduMap mBaiduMap;

    public static MapPoiSearch getInstance() {
        if (instance == null) {
            instance = new MapPoiSearch();
        }
        return instance;
    }

    /**
     * Must be called before either request method, since both search clients are created here.
     */
    public void init(Context context, BaiduMap baiduMap) {
        mContext = context;
        mBaiduMap = baiduMap;
        mPoiSearch = PoiSearch.newInstance();
        mSuggestionSearch = SuggestionSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * 关键词提示方法
     *
     * @param keyword
     */
    public void requestSuggestion(String keyword) {
        // The city comes from MapLocation.getCity, which is "" before the first fix.
        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .keyword(keyword).city(MapLocation.getInstance().getCity()));
    }

    public void searchInCity(String keyword) {
        // pageNum 0 is the first page, and pageCapacity 1 limits it to a single POI, which is why
        // onGetPoiResult reads only index 0.
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(MapLocation.getInstance().getCity()).keyword(keyword)
                .pageNum(0).pageCapacity(1));
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result and RESULT_NOT_FOUND both give the no-result toast; error codes other than
        // the three handled below show nothing.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            CommonUtils.showToast(mContext, mContext.getString(R.string.map_result_null));
            return;
        }

        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {// 表示搜索成功
            // Removes every overlay and marker already on the map before the found place is drawn.
            mBaiduMap.clear();
            // Everything after clear runs in one try, so an empty POI list, where get(0) throws,
            // ends in the same no-result toast.
            try {
                MapAroundFragement.TYPE = 4;
                LogUtils.i(TAG, "search result = " + poiResult.getAllPoi().get(0).address + "lating = " + poiResult.getAllPoi().get(0).location + "name = " + poiResult.getAllPoi().get(0).name);
                System.out.println(poiResult.getAllPoi().get(0).address);
                MapAroundFragement.getInstance().showMark(poiResult.getAllPoi().get(0).location, poiResult.getAllPoi().get(0).name, 100);
                // Jumps to the place without animation, unlike MapLocation's animateMapStatus
                // pans.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(poiResult.getAllPoi().get(0).location));
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToast(mContext, mContext.getString(R.string.map_result_null));
            }
        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // The toast lists each suggested city followed by a comma, then the no-result text;
            // for cities A and B it reads the exist text + "A,B," + the no-result text.
            String strInfo = mContext.getResources().getString(R.string.exist);
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += mContext.getString(R.string.map_result_null);
            CommonUtils.showToast(mContext, strInfo);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // Both the result and its suggestion list must be non-null for the fragment's adapter to
        // be refreshed; otherwise nothing changes.
        if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
            MapAroundFragement.getInstance().refreshSugAdapter(suggestionResult);
        }
    }
}
