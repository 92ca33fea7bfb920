// Stand-in for the Baidu location SDK's client: there is no GPS here, so the position comes from the Java system
// property "baidu.location" = "lat,lng[,address[,city]]" (bd09ll; default DEFAULT_SETTING). start() hands one fix to
// the registered listeners on the main thread, unless stop() comes first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROPERTY = "baidu.location";
	public static final String DEFAULT_SETTING = "39.915,116.404,北京市东城区东长安街,北京市";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * The position the setting gives, with its address and city (the address defaults to the coordinates, the city
	 * to the address).
	 */
	public static BDLocation configuredLocation() {
		String[] parts = System.getProperty(PROPERTY, DEFAULT_SETTING).split(",", 4);
		double latitude = Double.parseDouble(parts[0].trim());
		double longitude = Double.parseDouble(parts[1].trim());
		String address = parts.length > 2 ? parts[2].trim() : latitude + "," + longitude;
		String city = parts.length > 3 ? parts[3].trim() : address;
		return new BDLocation(latitude, longitude, address, city);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		// A single post: setScanSpan is ignored, unlike Baidu's client, which goes on delivering
		// fixes at that interval while it is started.
		handler.post(deliver);
	}

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = configuredLocation();
			if (!"all".equals(option.addrType)) {
				fix = new BDLocation(fix.getLatitude(), fix.getLongitude(), null, null);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}
	};

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
