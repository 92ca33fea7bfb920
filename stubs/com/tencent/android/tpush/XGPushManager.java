// Stand-in for the XG push SDK's manager: there is no push service, so no activity is ever opened by a push click.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		// Always null here; the SDK returns the click result when a notification opened the
		// activity.
		return null;
	}
}
