package com.cysabex.common.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 下载目录（外部存储 download/）中的文件以 content:// 地址交给其他应用打开（安装界面、PDF 阅读）：
 * Android 7 起交出 file:// 地址会抛出 FileUriExposedException。只读，只给出该目录下的文件。
 */
public class DownloadProvider extends ContentProvider {

	/**
	 * Only the file's name goes into the address, so openFile resolves it to the file of that name
	 * inside the download folder, wherever the given file lies.
	 */
	public static Uri getUri(Context context, File file) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".download")
				.appendPath(file.getName()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取文件名, 不出下载目录
		File file = new File(Environment.getExternalStorageDirectory() + "/download/",
				new File(uri.getLastPathSegment()).getName());
		// The file opens read-only whatever mode the caller asks for; a missing file surfaces as
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// No type is reported here; getInstallIntent sets the package type on its intent itself.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
