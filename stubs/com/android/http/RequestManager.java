// Replacement for com.android.http.RequestManager (android volley manager), written for this app's calls: posts through volley 1.0.19.
package com.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class RequestManager {

	private static final String CHARSET = "UTF-8";
	/** A post is sent once (no retry, so nothing is done twice) and waits this long for the answer. */
	private static final int TIMEOUT_MS = 30 * 1000;

	private static RequestManager INSTANCE;

	private RequestQueue mRequestQueue;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** Called on the main thread: onRequest when the request is sent, then onSuccess or onError. */
	public interface RequestListener {
		void onRequest();

		void onSuccess(String response, Map<String, String> headers, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RequestManager();
		}
		return INSTANCE;
	}

	public void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Posts to url. data is null (no body), a RequestMap or a Map of strings (both sent as an
	 * url-encoded form). The answer's body and headers go to listener.onSuccess on the main thread;
	 * a failure gives onError with the answer's body when the server sent one, else the error text.
	 */
	public LoadControler post(final String url, Object data, final RequestListener listener, final int actionId) {
		byte[] body = null;
		if (data instanceof RequestMap) {
			body = RequestMap.encodeForm(((RequestMap) data).getParams(), CHARSET);
		} else if (data instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) data;
			body = RequestMap.encodeForm(map, CHARSET);
		}
		ByteRequest request = new ByteRequest(url, body, listener, actionId);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		if (listener != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				listener.onRequest();
			} else {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequest();
					}
				});
			}
		}
		mRequestQueue.add(request);
		return new LoadControler(request);
	}

	private static String decode(byte[] data, Map<String, String> headers) {
		if (data == null) {
			return "";
		}
		String charset = headers == null ? CHARSET : HttpHeaderParser.parseCharset(headers, CHARSET);
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			try {
				return new String(data, CHARSET);
			} catch (UnsupportedEncodingException e1) {
				return new String(data);
			}
		}
	}

	/** A POST whose answer is the body text plus the response headers. */
	private static class ByteRequest extends Request<String> {
		private final byte[] body;
		private final RequestListener listener;
		private final int actionId;
		private Map<String, String> responseHeaders = Collections.emptyMap();

		ByteRequest(final String url, byte[] body, final RequestListener listener, final int actionId) {
			super(Method.POST, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener == null) {
						return;
					}
					String message;
					if (error.networkResponse != null && error.networkResponse.data != null
							&& error.networkResponse.data.length > 0) {
						message = decode(error.networkResponse.data, error.networkResponse.headers);
					} else if (error.getMessage() != null) {
						message = error.getMessage();
					} else {
						message = error.toString();
					}
					listener.onError(message, url, actionId);
				}
			});
			this.body = body;
			this.listener = listener;
			this.actionId = actionId;
		}

		@Override
		public String getBodyContentType() {
			return "application/x-www-form-urlencoded; charset=" + CHARSET;
		}

		@Override
		public byte[] getBody() {
			return body;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			if (response.headers != null) {
				responseHeaders = response.headers;
			}
			return Response.success(decode(response.data, response.headers), null);
		}

		@Override
		protected void deliverResponse(String response) {
			if (listener != null) {
				listener.onSuccess(response, responseHeaders, getUrl(), actionId);
			}
		}
	}
}
