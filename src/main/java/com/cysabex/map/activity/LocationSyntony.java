/*
 * Reverse-geocodes a single LatLng and passes the address string to a caller-supplied callback, or
 * null when the result is missing or has any error. One lazily created instance is shared. Each
 * initialize call creates a new GeoCoder and replaces the stored callback, so every result is
 * delivered to whichever callback was set last.
 */
package com.cysabex.map.activity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

//百度逆向地址编译
public class LocationSyntony implements OnGetGeoCoderResultListener {
	private GeoCoder mSearch;
	private static LocationSyntony location;
	private AddressCallback address;
	
	public interface AddressCallback{
		public void Address(String address);
	};
	
	private LocationSyntony(){
		
	}
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static LocationSyntony getInstance() {
		if (location == null) {
			location = new LocationSyntony();
		}
		return location;
	}
	
	public void initialize(LatLng latlng,AddressCallback address){
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
		.location(latlng));
		this.address = address;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		//地址编译
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		//逆向地址编译
		if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) {
			// Callers must treat null as a failed lookup.
			address.Address(null);
		}else {
			address.Address(arg0.getAddress());
		}
	}
}
