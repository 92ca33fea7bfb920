// Stand-in for the Baidu search SDK's keyword suggestions: there is no place service, so the one suggestion is the
// keyword itself at the current position (the location setting, see LocationClient); an empty keyword gets "not
// found" with no list. The answer comes on the main thread.
package com.baidu.mapapi.search.sug;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchAnswer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * The option's city is never read, whereas the SDK uses it to favour places in that city.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result;
		if (option.keyword == null || option.keyword.length() == 0) {
			result = new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			BDLocation here = LocationClient.configuredLocation();
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = option.keyword;
			info.pt = new LatLng(here.getLatitude(), here.getLongitude());
			List<SuggestionResult.SuggestionInfo> all = new ArrayList<SuggestionResult.SuggestionInfo>();
			all.add(info);
			result = new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, all);
		}
		SearchAnswer.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}
}
