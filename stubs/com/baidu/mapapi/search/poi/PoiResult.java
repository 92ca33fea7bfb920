// Stand-in for the Baidu search SDK's POI search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> allPoi;

	PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
		super(error);
		this.allPoi = allPoi;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	/** Only an AMBIGUOUS_KEYWORD result names cities, and the stand-in never gives one. */
	public List<CityInfo> getSuggestCityList() {
		return null;
	}
}
