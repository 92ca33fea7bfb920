// Stand-in for the Baidu navigation SDK's global settings (there is no guidance engine to apply them to).
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {

	public static void setDayNightMode(int mode) {
	}

	public static void setShowTotalRoadConditionBar(int mode) {
	}

	public static void setVoiceMode(int mode) {
	}

	public static void setPowerSaveMode(int mode) {
	}

	public static void setRealRoadCondition(int mode) {
	}
}
