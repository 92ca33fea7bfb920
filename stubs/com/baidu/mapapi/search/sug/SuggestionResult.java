// Stand-in for the Baidu search SDK's suggestion result.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	/**
	 * Only key and pt; Baidu's also carries city, district, uid.
	 */
	public static class SuggestionInfo {
		public String key;
		public LatLng pt;
	}

	private final List<SuggestionInfo> allSuggestions;

	SuggestionResult(ERRORNO error, List<SuggestionInfo> allSuggestions) {
		super(error);
		this.allSuggestions = allSuggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}
}
