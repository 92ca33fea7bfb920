// Stand-in for the OneDrive picker/saver SDK's Client, written for this app's calls: builds the intents; whether one
// can be started is what the package manager says (nothing answers them unless a OneDrive app, or a test, registers).
package com.microsoft.onedrivesdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Client {

	/** The OneDrive app's package, for the market place links. */
	private static final String ONEDRIVE_PACKAGE = "com.microsoft.skydrive";

	/** An intent for action ("onedrive.intent.action.PICKER" / ".SAVER") carrying the app id in extra "appId". */
	public static Intent createOneDriveIntent(String action, String appId) {
		Intent intent = new Intent(action);
		intent.putExtra("appId", appId);
		return intent;
	}

	public static Intent createAndroidMarketPlaceIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ONEDRIVE_PACKAGE));
	}

	public static Intent createAmazonMarketPlaceIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ONEDRIVE_PACKAGE));
	}

	/** True when some activity on the device answers intent. */
	public static boolean isAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
