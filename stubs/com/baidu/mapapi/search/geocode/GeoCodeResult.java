// Stand-in for the Baidu search SDK's geocode result (never delivered by the stand-in: the app makes no geocode).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	GeoCodeResult(ERRORNO error) {
		super(error);
	}
}
