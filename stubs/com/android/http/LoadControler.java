// Replacement for com.android.http.LoadControler (android volley manager), written for this app's calls: handle of one sent request.
package com.android.http;

import com.android.volley.Request;

public class LoadControler {

	private final Request<?> request;

	LoadControler(Request<?> request) {
		this.request = request;
	}

	/** Cancels the request; its listener then gets neither onSuccess nor onError. */
	public void cancel() {
		request.cancel();
	}
}
