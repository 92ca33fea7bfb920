/*
 * Launches Baidu turn-by-turn navigation from a start point to a destination through one shared
 * instance. A caller passes an Activity and two points to initView. If the navigation engine is
 * not yet initialised, the instance first prepares a folder on external storage and starts engine
 * initialisation, and route planning then runs from the initSuccess callback. If the engine is
 * already up, it plans at once. A planned route opens BNDemoGuideActivity with the start node,
 * unless an activity of that class already appears in activityList.
 */
package com.cysabex.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.cysabex.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @Description: 调用百度地图导航类
 * 
 */
public class NavigationPosition {

	/**
	 * Scanned by onJumpToNavigator to see whether a guide screen is already open; that check only
	 * sees activities that have been placed in this list.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Folder created under the external storage root and passed to the engine as its app folder
	 * name.
	 */
	private static final String APP_FOLDER_NAME = "BNSDKSimpleDemozz";
	/**
	 * Bundle key under which the start node is handed to the guide activity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static NavigationPosition navigation = null;
	private LatLng startLocation;
	private LatLng currentPt;
	private Activity context;
	private String mSDCardPath;
	private String authinfo = null;
	BNRoutePlanNode sNode = null;
	BNRoutePlanNode eNode = null;

	/**
	 * Lazily creates the single shared instance, so fields set by one initView call are seen by
	 * every later caller.
	 */
	public static NavigationPosition getInstance() {
		if (navigation == null) {
			navigation = new NavigationPosition();
		}

		return navigation;
	}

	/**
	 * 保存传过来的起点、终点并启动导航
	 * @param activity 上下文
	 */
	public void initView(Activity activity, LatLng actvityStartLocation,
			LatLng activityCurrentPt) {
		// These fields are read later by the asynchronous init callbacks and by routeplanToNavi,
		// so they must be set before initNavi starts.
		this.context = activity;
		this.startLocation = actvityStartLocation;
		this.currentPt = activityCurrentPt;
		// 打开百度地图导航SDK的日志开关
		BNOuterLogUtil.setLogSwitcher(true);
		// Captured once before initNavi. On first use it stays false, so the second check below is
		// skipped and planning waits for initSuccess instead of running twice.
		boolean naviInited = BaiduNaviManager.isNaviInited();
		// When external storage is not mounted or the folder cannot be made, the engine is not
		// initialised and no route is planned.
		if (!naviInited && initDirs()) {
			initNavi();
		}

		// 导航引擎已初始化时直接算路
		if (naviInited) {
			routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
		}
	}

	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		// The folder is <storage root>/BNSDKSimpleDemozz and is created only when it does not
		// exist yet.
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null instead of a path when external storage is not in the mounted state, which
	 * initDirs turns into false.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 初始化百度地图导引引擎
	 */
	private void initNavi() {
		// Initialisation is asynchronous: results arrive through the listener below, and only
		// initSuccess goes on to route planning.
		BaiduNaviManager.getInstance().init(context, mSDCardPath,
				APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// Status 0 counts as a successful authorisation; any other status appends
						// the engine's message to the failure text.
						if (status == 0) {
							authinfo = context.getResources()
									.getString(
											R.string.key_intended_effect_success);
						} else {
							authinfo = context.getResources().getString(
									R.string.key_intended_effect_fail)
									+ msg;
						}
						// The toast is posted through runOnUiThread so it is shown on the UI
						// thread whatever thread delivered the auth result.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, authinfo,
										Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void initSuccess() {
						Toast.makeText(
								context,
								context.getResources()
										.getString(
												R.string.bai_du_navigation_engine_init_success),
								Toast.LENGTH_SHORT).show();
						// Settings are applied first, then the route is planned, both only after
						// the engine reports success.
						initSetting();
						routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
					}

					@Override
					public void initStart() {
						Toast.makeText(
								context,
								context.getResources()
										.getString(
												R.string.bai_du_navigation_engine_init_start),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void initFailed() {
						Toast.makeText(
								context,
								context.getResources()
										.getString(
												R.string.bai_du_navigation_engine_init_fail),
								Toast.LENGTH_SHORT).show();
					}
				}, null, ttsHandler, null);
	}

	/**
	 * 导航全局设置
	 */
	private void initSetting() {
		// Global engine settings, called only from initSuccess once the engine is ready.
		BNaviSettingManager.setDayNightMode(2); // 设置昼夜模式显示
		BNaviSettingManager.setShowTotalRoadConditionBar(1); // 设置全程路况条
		BNaviSettingManager.setVoiceMode(1); // 设置声音模式
		BNaviSettingManager
				.setPowerSaveMode(2); // 设置省电模式
		BNaviSettingManager.setRealRoadCondition(1); // 设置实时路况条
	}

	/**
	 * 内部TTS播报状态传回接口
	 */
	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			default:
				break;
			}
		}
	};

	/**
	 * 内部算路并到导航界面，节点算路
	 * @param coType 项目选用的坐标类型
	 */
	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		// The start node comes from startLocation and the end node from currentPt, which is the
		// destination. Both must have been set by initView, and both callers pass BD09LL.
		sNode = new BNRoutePlanNode(startLocation.longitude,
				startLocation.latitude, "", null, coType);
		eNode = new BNRoutePlanNode(currentPt.longitude, currentPt.latitude,
				"", null, coType);
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// The listener receives the start node so it can pass it on to the guide screen.
			BaiduNaviManager.getInstance().launchNavigator(context, list, 1,
					true, new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * 内部算路监听
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		/**
		 * Start node handed over by routeplanToNavi and forwarded to the guide activity.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// 如果已处于导航界面，则不跳转
			for (Activity ac : activityList) {
				// Returning here leaves the existing guide screen in place instead of opening a
				// second one.
				if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {
					return;
				}
			}
			// The start node travels as a Serializable extra under ROUTE_PLAN_NODE.
			Intent intent = new Intent(context,
					BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			// A failed plan only shows a toast; nothing is retried.
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.calculate_journey_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
}
