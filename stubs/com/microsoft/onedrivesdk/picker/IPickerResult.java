// Stand-in for the OneDrive picker SDK's IPickerResult, written for this app's calls: the file the user picked.
package com.microsoft.onedrivesdk.picker;

import android.net.Uri;

import java.util.Map;

/**
 * Has no getLinkType here, unlike the SDK's IPickerResult.
 */
public interface IPickerResult {
	Uri getLink();

	String getName();

	long getSize();

	/** Thumbnail links by size name (e.g. "small", "medium", "large"). */
	Map<String, Uri> getThumbnailLinks();
}
