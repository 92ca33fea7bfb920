// Stand-in for the Baidu map SDK's map view: a plain FrameLayout (usable in layouts by its full name) holding a
// BaiduMap. It draws no map; the info window's view is its child. A long press on it is a long press on the map at the
// map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				map.performMapLongClick(map.getMapStatus().target);
				return true;
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	/**
	 * These lifecycle calls do nothing here; Baidu's MapView pauses, resumes and frees its map
	 * rendering with them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
