// Stand-in for the Baidu search SDK's geocoder: there is no address service, so a reverse geocode answers with the
// point asked for and an address built from it: the location setting's address (see LocationClient) when the point is
// that position, otherwise "latitude,longitude". No point gets "not found". The answer comes on the main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchAnswer;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.location;
		final ReverseGeoCodeResult result;
		if (point == null) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
		} else {
			BDLocation here = LocationClient.configuredLocation();
			String address = point.latitude == here.getLatitude() && point.longitude == here.getLongitude()
					? here.getAddrStr() : point.latitude + "," + point.longitude;
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, address);
		}
		SearchAnswer.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
