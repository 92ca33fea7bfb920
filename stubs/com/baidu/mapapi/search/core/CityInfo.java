// Stand-in for the Baidu search SDK's city entry (suggested cities of an ambiguous POI search).
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;
}
