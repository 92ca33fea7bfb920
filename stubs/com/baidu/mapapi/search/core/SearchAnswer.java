// Part of the stand-in for the Baidu search SDK (not an SDK class): searches answer on the main thread, after the
// call returns, as the real service's replies do.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public class SearchAnswer {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void post(Runnable answer) {
		MAIN.post(answer);
	}
}
