// Stand-in for the OneDrive picker SDK's IPicker, written for this app's calls.
package com.microsoft.onedrivesdk.picker;

import android.content.Intent;

/**
 * Declares no startPicking here, unlike the SDK's IPicker, which opens the picker.
 */
public interface IPicker {
	/** The picked file described by the picker's returned intent, or null (another request, cancelled, no link). */
	IPickerResult getPickerResult(int requestCode, int resultCode, Intent data);
}
