// Stand-in for the OneDrive picker SDK's Picker, written for this app's calls: it starts nothing itself (the app starts
// the picker intent with request code 61680) and reads the picked file from the intent the picker returns:
// extra "link" (Uri or String; else the intent's data uri), "name" (String; else the link's last path segment),
// "size" (long, bytes), "thumbnails" (Bundle: size name -> Uri or String).
package com.microsoft.onedrivesdk.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no startPicking here, unlike the SDK's Picker, so the app starts the picker intent itself
 * with PICK_REQUEST_CODE, and any other request code makes getPickerResult answer null.
 */
public class Picker implements IPicker {

	/** The request code the picker intent is started with. */
	public static final int PICK_REQUEST_CODE = 0xF0F0;

	private final String appId;

	private Picker(String appId) {
		this.appId = appId;
	}

	public static IPicker createPicker(String appId) {
		return new Picker(appId);
	}

	@Override
	public IPickerResult getPickerResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		final Uri link = toUri(data.getExtras() == null ? null : data.getExtras().get("link"), data.getData());
		if (link == null) {
			return null;
		}
		String name = data.getStringExtra("name");
		if (name == null) {
			name = link.getLastPathSegment();
		}
		final String fileName = name;
		final long size = data.getLongExtra("size", 0L);
		final Map<String, Uri> thumbnails = new LinkedHashMap<String, Uri>();
		Bundle bundle = data.getBundleExtra("thumbnails");
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Uri uri = toUri(bundle.get(key), null);
				if (uri != null) {
					thumbnails.put(key, uri);
				}
			}
		}
		return new IPickerResult() {
			@Override
			public Uri getLink() {
				return link;
			}

			@Override
			public String getName() {
				return fileName;
			}

			@Override
			public long getSize() {
				return size;
			}

			@Override
			public Map<String, Uri> getThumbnailLinks() {
				return Collections.unmodifiableMap(thumbnails);
			}
		};
	}

	private static Uri toUri(Object value, Uri fallback) {
		if (value instanceof Uri) {
			return (Uri) value;
		}
		if (value instanceof String) {
			return Uri.parse((String) value);
		}
		return fallback;
	}
}
