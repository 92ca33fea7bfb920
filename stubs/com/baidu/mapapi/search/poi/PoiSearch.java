// Stand-in for the Baidu search SDK's POI search: there is no place service, so a search for a keyword answers with
// one place of that name at the current position (the location setting, see LocationClient) on page 0, and "not
// found" for an empty keyword or a later page. The answer comes on the main thread.
package com.baidu.mapapi.search.poi;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchAnswer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * The option's city is never read and pageCapacity only gates the answer, whereas the SDK
	 * searches inside that city and pages its hits by that capacity.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result;
		if (option.keyword == null || option.keyword.length() == 0 || option.pageNum > 0 || option.pageCapacity < 1) {
			result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			BDLocation here = LocationClient.configuredLocation();
			PoiInfo poi = new PoiInfo();
			poi.name = option.keyword;
			poi.address = here.getAddrStr();
			poi.location = new LatLng(here.getLatitude(), here.getLongitude());
			List<PoiInfo> all = new ArrayList<PoiInfo>();
			all.add(poi);
			result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, all);
		}
		SearchAnswer.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
