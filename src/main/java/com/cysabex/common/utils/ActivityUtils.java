/*
 * Builds intents for starting screens, either by class or by class name. Both paths share
 * getIntent for extras and the new-task flag, and further variants finish the caller or ask for a
 * result.
 */
package com.cysabex.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转工具类。A null bundle adds no extras at all.
 */
public class ActivityUtils {
	private static final String TAG = ActivityUtils.class.getName();

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		// Does not catch ActivityNotFoundException, unlike the class-name variant.
		context.startActivity(getIntent(context, new Intent(context, cls), bundle));
	}

	/**
	 * Starts an activity named by its class name. A target that is not part of this app (other
	 * variants) is only logged.
	 */
	public static void startActivity(Context context, String className, Bundle bundle) {
		Intent intent = new Intent();
		// The package is taken from context, so only activities of this app are addressed.
		intent.setClassName(context, className);
		try {
			context.startActivity(getIntent(context, intent, bundle));
		} catch (ActivityNotFoundException e) {
			LogUtils.w(TAG, "activity not found: " + className);
		}
	}

	/**
	 * 跳转后关闭当前界面，context必须是Activity
	 */
	public static void startActivityFinish(Context context, Class<?> cls, Bundle bundle) {
		// The new screen starts before the cast, so a non-Activity context starts it and then
		// throws ClassCastException.
		startActivity(context, cls, bundle);
		((Activity) context).finish();
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		// Built directly rather than through getIntent, because an Activity never needs the
		// new-task flag.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		startActivityForResult(activity, cls, null, requestCode);
	}

	/**
	 * A context that is not an Activity (application, service) needs a new task.
	 */
	private static Intent getIntent(Context context, Intent intent, Bundle bundle) {
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting from a non-Activity context without this flag makes startActivity throw.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
