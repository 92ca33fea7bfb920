// Stand-in for the OneDrive saver SDK's Saver, written for this app's calls: the app starts the saver intent itself.
package com.microsoft.onedrivesdk.saver;

/**
 * No startSaving or handleSave here, unlike the SDK's Saver.
 */
public class Saver implements ISaver {

	private final String appId;

	private Saver(String appId) {
		this.appId = appId;
	}

	public static ISaver createSaver(String appId) {
		return new Saver(appId);
	}
}
