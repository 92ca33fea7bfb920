// Stand-in for the Baidu location SDK: one position fix (bd09ll), as handed out by LocationClient.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;

	BDLocation(double latitude, double longitude, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres; the setting gives an exact position. */
	public float getRadius() {
		// Always 0 here, unlike Baidu's fix, whose radius gives the estimated accuracy of that
		// position.
		return 0f;
	}

	/** Null unless the client asked for addresses (setAddrType("all")). */
	public String getAddrStr() {
		return addrStr;
	}

	/** Null unless the client asked for addresses (setAddrType("all")). */
	public String getCity() {
		return city;
	}
}
