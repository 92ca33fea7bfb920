// Stand-in for the Baidu navigation SDK's manager: there is no guidance engine, so init succeeds (authorisation status
// 0) and a route plan over two or more nodes succeeds once init has; both answer on the main thread, after the call
// returns, as the engine's callbacks do.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private static boolean inited;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	/** The TTS callback and TTS state listener (both null in the app) are not used by the stand-in. */
	public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
			Object ttsCallback, Handler ttsStateHandler, Object ttsStateListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.initStart();
				listener.onAuthResult(0, "");
				inited = true;
				listener.initSuccess();
			}
		});
	}

	/**
	 * The activity, preference and isGPSNav are not read here; the SDK plans the route by that
	 * preference and guides by GPS or by simulation.
	 */
	public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
			boolean isGPSNav, final RoutePlanListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (inited && nodes != null && nodes.size() >= 2) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
		return true;
	}
}
