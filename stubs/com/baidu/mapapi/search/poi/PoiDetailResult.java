// Stand-in for the Baidu search SDK's POI detail result (never delivered by the stand-in: no detail search is made).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(ERRORNO error) {
		super(error);
	}
}
