// Stand-in for the Baidu map SDK's initialiser: the stand-in map needs no engine, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Does nothing here; Baidu's initialiser loads the map engine.
	 */
	public static void initialize(Context context) {
	}
}
