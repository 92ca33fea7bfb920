/*
 * Wraps each request's lifecycle. onRequest shows a loading dialog; onSuccess or onError parse the
 * response into a ResultItem, decide success or failure, and hand it to the subclass's
 * resultHandle with the action number given to the callback. The mIsRefresh flag is shared by
 * these callbacks, so the dialog is shown once and dismissed when the request completes.
 */
package com.cysabex.common.others.http;

import android.content.Context;
import android.util.Log;

import com.android.http.RequestManager;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.JsonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.standard.R;

import java.util.Map;

/**
 * <P>
 * Description:Http请求统一处理封装-JsonRequestListener
 * <p/>
 */
public abstract class JsonRequestListener implements RequestManager.RequestListener {
	private static final String TAG = JsonRequestListener.class.getName();
	public Context mContext;
	private boolean mIsRefresh; // 是否在刷新
	private String mErrorMessage;

	/**
	 * Keeps the application context rather than the one passed in, so a pending request holds no
	 * activity. A null context skips the dialog and toast in onError.
	 */
	public JsonRequestListener(Context mContext) {
		if (mContext != null) {
			this.mContext = mContext.getApplicationContext();
		} else {
			this.mContext = null;
		}
	}

	/**
	 * Passing true makes onRequest skip showing the dialog, while completion still dismisses it.
	 */
	public JsonRequestListener(Context mContext, boolean mIsRefresh) {
		if (mContext != null) {
			this.mContext = mContext.getApplicationContext();
		} else {
			this.mContext = null;
		}
		this.mIsRefresh = mIsRefresh;
	}

	@Override
	public void onError(String message, String tag, int action) {
		Log.e("good", "errorMsg" + message);
		if (this.mContext != null) {
			LoadingDialog.dismiss(mContext);
			CommonUtils.showToast(this.mContext, mContext.getString(R.string.neterror));
		}
		// The error text is parsed as JSON too, so subclasses get a ResultItem on both paths.
		this.resultHandle(false, JsonUtils.getResultItemByJson(message), action);
		if (mIsRefresh) {
			mIsRefresh = false;
			LoadingDialog.dismiss(mContext);
		}
	}

	@Override
	public void onRequest() {
		if (!mIsRefresh) {
			mIsRefresh = true;
			LoadingDialog.show(this.mContext);
		}
	}

	@Override
	public void onSuccess(String jResult, Map<String, String> headers, String tag, int action) {
		LogUtils.d(TAG, "response = " + jResult);
		ResultItem item = JsonUtils.getResultItemByJson(jResult);
		String code = item.getString("result");
		// An empty message means success, for example result "200". RequestUtils.FAIL means an
		// unknown code, reported without a toast. Any other text is the explanation, which is
		// stored and shown.
		String message = RequestUtils.validate(code);
		if (!StringUtils.isBlank(message)) {
			if (!RequestUtils.FAIL.equals(message)) {
				setErrorMessage(message);
				CommonUtils.showToast(mContext, getErrorMessage());
			}
			this.resultHandle(false, item, action);
		} else {
			this.resultHandle(true, item, action);
		}
		if (mIsRefresh) {
			mIsRefresh = false;
			LoadingDialog.dismiss(mContext);
		}
	}

	public abstract void resultHandle(boolean isSuccess, ResultItem ritem, int action);

	public String getErrorMessage() {
		return mErrorMessage;
	}

	private void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}
}
