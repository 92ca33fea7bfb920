// Stand-in for the Baidu location SDK: the options a LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	String addrType;

	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Ignored here; Baidu's client gives coordinates in the type set.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	/** "all" makes the fixes carry the address and the city. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
