// Stand-in for the OneDrive picker SDK's LinkType, written for this app's calls: the kind of link the picker returns.
package com.microsoft.onedrivesdk.picker;

public enum LinkType {
	/**
	 * Only DownloadLink here; the SDK's enum also has WebViewLink.
	 */
	DownloadLink
}
