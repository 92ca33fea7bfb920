// Stand-in for the OneDrive saver SDK's ISaver, written for this app's calls: the app only keeps the object, no member.
package com.microsoft.onedrivesdk.saver;

/**
 * Declares nothing here; the SDK's ISaver has startSaving and handleSave.
 */
public interface ISaver {
}
