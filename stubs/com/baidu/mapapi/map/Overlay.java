// Stand-in for the Baidu map SDK's overlay: something the map keeps, with its extra info and visibility.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	Bundle extraInfo;
	boolean visible = true;

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Only stored; the SDK also hides the drawn overlay.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
