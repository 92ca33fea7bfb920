// Stand-in for the Baidu map SDK's location layer configuration (only its mode type is used).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
