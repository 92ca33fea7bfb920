// Stand-in for the Baidu map SDK's map controller: there is no map engine, so it keeps what the app gives it (overlays,
// status, location layer, listeners, the info window, shown as a child of its MapView) and answers from that. The
// methods marked "stand-in hook" are not the app's: they let a test read the map and act as a touch on it would.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** No animation here: the new status holds at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Shows the window's view over the map (as a child of the MapView), replacing the one shown before. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		// The view is always centred, whatever the window's position and yOffset; Baidu's map
		// anchors it at that point, offset by yOffset.
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** Hands a bitmap of the map view (its size, at least 1x1, with what it draws) to the callback on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Holds only what the view itself draws, with no map tiles, unlike Baidu's
				// snapshot of the rendered map.
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
						Bitmap.Config.ARGB_8888);
				if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
					mapView.draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	/** Stand-in hook: the overlays the map holds, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Stand-in hook: the centre and zoom the map shows. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Stand-in hook: the data of the location layer, or null. */
	public MyLocationData getLocationData() {
		return locationData;
	}

	/** Stand-in hook: a long press on the map at that point. */
	public void performMapLongClick(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	/** Stand-in hook: a tap on a marker the map holds. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && overlays.contains(marker) && markerClickListener.onMarkerClick(marker);
	}
}
