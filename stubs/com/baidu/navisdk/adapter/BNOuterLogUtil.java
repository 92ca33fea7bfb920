// Stand-in for the Baidu navigation SDK's log switch (the stand-in writes no log).
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {

	public static void setLogSwitcher(boolean on) {
	}
}
