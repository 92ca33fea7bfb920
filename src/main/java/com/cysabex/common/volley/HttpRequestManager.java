/*
 * Builds request URLs for the app's interface endpoint and posts them through the shared
 * RequestManager. Each map value is URL-encoded and appended as a path segment. The signed
 * variants first fetch a login access token asynchronously, then add userId and the token as sign
 * in the query string. The Others variants post the bare path at once. Every post stores its
 * LoadControler in one shared field, so close() reaches only the request most recently started.
 */
package com.cysabex.common.volley;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.login.bean.LoginUserBean;

import java.net.URLEncoder;
import java.util.Map;

/**
 * @description 网络重构（http加载）
 */
public class HttpRequestManager {
	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile HttpRequestManager INSTANCE = null;
	private LoadControler mLoadControler = null;
	private static final String TAG = HttpRequestManager.class.getName();

	public static HttpRequestManager getInstance() {
		if (INSTANCE == null) {
			synchronized (HttpRequestManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new HttpRequestManager();
				}
			}
		}
		return INSTANCE;
	}

	public void getEntityByPost(final Map<String, String> mapFixed,
			final RequestManager.RequestListener requestListener) {
		// The listener must be a JsonRequestListener, because its context is needed for the token
		// fetch; any other type throws ClassCastException.
		JsonRequestListener jsonRequestListener = (JsonRequestListener) requestListener;
		LoginUserBean.getInstance().getLoginAccessToken(jsonRequestListener.mContext,new BaseService.ServiceSuccessListener() {
			@Override
			public void onRequestServiceSuccess(Object object) {
				// Example: map values "user" and "info" give base +
				// "/user/info?userId=<id>&sign=<token>". The token is joined by string
				// concatenation, so a null token becomes "null".
				final String url = CysaBexConstant.NETWORK_URL_INTER() + getFixdBodyEntity(mapFixed) + "?userId=" + CysaBexApp.getLoginUserId() + "&sign=" + object;
				// the sign is left out of the log
				LogUtils.i(TAG, url.substring(0, url.indexOf("&sign=")));
				mLoadControler = RequestManager.getInstance().post(url,
						null, requestListener, 0);
			}
		});
	}

	/**
	 * post请求，其他地址不需要获取userId
	 * 
	 * @param mapFixed
	 * @param requestListener
	 */
	public void getEntityByPostOthers(final Map<String, String> mapFixed,
			final RequestManager.RequestListener requestListener) {
		String httpApi = CysaBexConstant.NETWORK_URL_INTER() + getFixdBodyEntity(mapFixed);
		LogUtils.i(TAG, httpApi);
		// The data argument is null here, so everything this call sends is in the URL.
		mLoadControler = RequestManager.getInstance().post(httpApi, null, requestListener, 0);
	}

	/**
	 * Same as the two-argument signed form, except that actionId is passed through to the post
	 * instead of 0.
	 */
	public void getEntityByPost(final Map<String, String> map, final RequestManager.RequestListener requestListener, final int actionId) {
		JsonRequestListener jsonRequestListener = (JsonRequestListener) requestListener;
		LoginUserBean.getInstance().getLoginAccessToken(jsonRequestListener.mContext,new BaseService.ServiceSuccessListener() {
			@Override
			public void onRequestServiceSuccess(Object object) {
				String url = CysaBexConstant.NETWORK_URL_INTER() + getFixdBodyEntity(map) + "?userId=" + CysaBexApp.getLoginUserId() + "&sign=" + object;
				// As in every signed variant, only the text before "&sign=" is logged.
				LogUtils.i(TAG, url.substring(0, url.indexOf("&sign=")));
				mLoadControler = RequestManager.getInstance().post(url, null, requestListener, actionId);
			}
		});

	}

	/**
	 * 请求请求，其他地址不需要获取userId
	 * 
	 * @param mapFixed
	 * @param requestListener
	 * @param actionId
	 */
	public void getEntityByPostOthers(final Map<String, String> mapFixed,final RequestManager.RequestListener requestListener, final int actionId) {
		String url = CysaBexConstant.NETWORK_URL_INTER() + getFixdBodyEntity(mapFixed);
		LogUtils.i(TAG, url);
		mLoadControler = RequestManager.getInstance().post(url, null, requestListener, actionId);
	}

	/**
	 * 请求请求，携带数据
	 * 
	 * @param mapFixed
	 * @param data
	 * @param requestListener
	 */
	public void getEntityByPost(final Map<String, String> mapFixed, final Object data, final RequestManager.RequestListener requestListener) {
		JsonRequestListener jsonRequestListener = (JsonRequestListener) requestListener;
		LoginUserBean.getInstance().getLoginAccessToken(jsonRequestListener.mContext,new BaseService.ServiceSuccessListener() {
			@Override
			public void onRequestServiceSuccess(Object object) {
				String url = CysaBexConstant.NETWORK_URL_INTER() + getFixdBodyEntity(mapFixed) + "?userId=" + CysaBexApp.getLoginUserId() + "&sign=" + object;
				LogUtils.i(TAG, url.substring(0, url.indexOf("&sign=")));
				mLoadControler = RequestManager.getInstance().post(url, data, requestListener, 0);
			}
		});
	}

	/**
	 * 请求请求，携带数据
	 * 
	 * @param mapFixed
	 * @param data
	 * @param requestListener
	 */
	public void getEntityByPost(final Map<String, String> mapFixed, final Object data, final RequestManager.RequestListener requestListener, final int actionId) {
		JsonRequestListener jsonRequestListener = (JsonRequestListener) requestListener;
		LoginUserBean.getInstance().getLoginAccessToken(jsonRequestListener.mContext,new BaseService.ServiceSuccessListener() {
			@Override
			public void onRequestServiceSuccess(Object object) {
				String url = CysaBexConstant.NETWORK_URL_INTER() + getFixdBodyEntity(mapFixed) + "?userId=" + CysaBexApp.getLoginUserId() + "&sign=" + object;
				LogUtils.i(TAG, url.substring(0, url.indexOf("&sign=")));
				mLoadControler = RequestManager.getInstance().post(url, data, requestListener, actionId);
			}
		});
	}

	/**
	 * 拼接固定参数
	 * 
	 * @param mapfixd
	 * @return
	 */
	public static String getFixdBodyEntity(Map<String, String> mapfixd) {
		StringBuilder fixdbodyEntity = new StringBuilder();
		// Keys are ignored, and segments follow the map's own iteration order. A HashMap gives no
		// fixed order, so the caller's map type decides the path layout.
		for (String value : mapfixd.values()) {
			try{
				// Spaces become '+', so "a b" becomes the segment "/a+b". A null value throws
				// inside encode, is caught, stays null and is appended as "/null".
				value = URLEncoder.encode(value, "utf-8");
			}catch (Exception e){
				e.printStackTrace();
			}
			fixdbodyEntity.append("/" + value);
			// Logs the growing path after each segment is added.
			LogUtils.i(TAG, fixdbodyEntity.toString());
		}
		// An empty map returns an empty string, so the URL is the base address alone.
		return fixdbodyEntity.toString();
	}

	public void close() {
		// Cancels only the controller currently stored. A signed request that is still waiting for
		// its token has stored none yet, so it is not cancelled.
		if (mLoadControler != null) {
			mLoadControler.cancel();
		}
	}

}
