// Stand-in for the Baidu map SDK's marker: a point overlay with an icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	int zIndex;
	boolean draggable;

	public LatLng getPosition() {
		return position;
	}
}
