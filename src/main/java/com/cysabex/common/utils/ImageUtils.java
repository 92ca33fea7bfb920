/*
 * Image helpers shared across screens. Reading takes two passes: bounds only, then a decode with a
 * power-of-two inSampleSize from getHalvingSampleSize, getBitmap or computeSampleSize. EXIF
 * rotation, content-uri path lookup, crop launching and saving build on that. The static uris
 * carry state between a launched camera or crop screen and the caller's result handling, so each
 * crop replaces cropImageUri. All writes go through writeBitmap, which creates missing folders.
 */
package com.cysabex.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具类：读取（按大小缩小）、按EXIF方向旋转、保存、裁剪
 */
public class ImageUtils {
	private static final String TAG = ImageUtils.class.getName();

	/** 图片读取后长宽的上限（像素） */
	private static final int MAX_SIDE = 1000;

	/** 系统裁剪界面的请求码 */
	private static final int REQUEST_CROP = 3003;

	/** 建群时已选成员的头像，与成员列表按位置对应 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** 拍照时照片的保存地址，取消拍照时删除 */
	public static Uri imageUriFromCamera;

	/** 裁剪结果的保存地址 */
	public static Uri cropImageUri;

	/**
	 * Reads a local file, halving its size until both sides are at most 1000 px. Null when the
	 * file cannot be read.
	 */
	public static Bitmap revitionImageSize(String path) {
		try {
			// The uri has no scheme, so openInputStream reads the path with a FileInputStream and
			// the null context is never used.
			return revitionImageSize(null, new Uri.Builder().path(path).build());
		} catch (IOException e) {
			e.printStackTrace();
			// Reached for a missing or unreadable file; a file that opens but is not an image
			// makes the two-argument version return null directly.
			return null;
		}
	}

	/**
	 * Same as revitionImageSize(String) for a content://, file:// or plain path uri.
	 */
	public static Bitmap revitionImageSize(Context context, Uri uri) throws IOException {
		InputStream in = openInputStream(context, uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only outWidth and outHeight and uses up the stream, so the stream
		// is reopened for the real decode.
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = getHalvingSampleSize(options);
		options.inJustDecodeBounds = false;
		in = openInputStream(context, uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Turns the bitmap upright by the EXIF orientation of the file at path. Returns the bitmap
	 * itself when no turn is needed or the orientation cannot be read.
	 */
	public static Bitmap getBitmapPreventReversal(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		// Flipped and transposed EXIF values also map to 0, so those images are returned unturned.
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter=true smooths the rotated pixels; width and height swap for 90 and 270.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Same as getBitmapPreventReversal.
	 */
	public static Bitmap getRotateImage(String path, Bitmap bitmap) {
		return getBitmapPreventReversal(path, bitmap);
	}

	/**
	 * 由Uri得到本地文件路径：file:// 与无scheme的路径直接取路径，content:// 查询媒体库
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest, for example primary:DCIM/a.jpg or image:42,
			// and the part after the last colon is used.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[split.length - 1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (docId.startsWith("raw:")) {
					// A raw: id already holds the file path after the four-character prefix.
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					// An id that is not a number cannot name a downloads row, so no path is given.
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Looked up in the images table by the part after the colon, so image:42 queries
				// _ID = 42.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
			}
			return null;
		}
		return getDataColumn(context, uri, null, null);
	}

	/**
	 * 打开系统裁剪界面（正方形），结果写入 cropImageUri，请求码3003
	 */
	public static void cropImage(Activity activity, Uri uri) {
		// An output size of 0 leaves out outputX and outputY, so only the 1:1 ratio is sent.
		startCrop(activity, uri, 1, 1, 0, 0);
	}

	/**
	 * 按宽高比例裁剪
	 */
	public static void cropImage(Activity activity, Uri uri, int width, int height) {
		startCrop(activity, uri, width, height, 0, 0);
	}

	/**
	 * 按宽高比例裁剪，并输出为 width × height 像素
	 */
	public static void cropImageWithSize(Activity activity, Uri uri, int width, int height) {
		startCrop(activity, uri, width, height, width, height);
	}

	private static void startCrop(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "CROP_" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// An empty media row is created first to receive the result; the crop screen writes into
		// it through EXTRA_OUTPUT because return-data is false.
		cropImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Grants read and write on the source uri passed as data.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// Pixel size is sent only when both sides are positive; otherwise only the ratio is sent.
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 删除Uri对应的图片：content:// 从媒体库删除，否则删除文件
	 */
	public static void deleteImageUri(Context context, Uri uri) {
		if (uri == null) {
			return;
		}
		// A content uri is a media row, so it is removed through the resolver; anything else is
		// treated as a file path.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			context.getContentResolver().delete(uri, null, null);
		} else if (uri.getPath() != null) {
			new File(uri.getPath()).delete();
		}
	}

	/**
	 * Saves the bitmap as a new JPEG file (full quality when isBig, else compressed) and returns
	 * its path, or null when it cannot be written.
	 */
	public static String saveBitmap(Bitmap bitmap, boolean isBig) {
		// The file is named by the current time in milliseconds plus .jpg, inside the OthersBucket
		// save folder.
		File file = new File(FileManager.getFileSavePath(FileOssManager.OSSBucketType.OthersBucket),
				System.currentTimeMillis() + ".jpg");
		try {
			writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, isBig ? 100 : 60);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 覆盖保存到 path（JPEG）
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		// A null path is ignored, and write failures are only printed, so callers get no signal of
		// them.
		if (path == null) {
			return;
		}
		try {
			writeBitmap(bitmap, new File(path), Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as PNG into file, creating its folder. name is the owner of the image
	 * (a user id) and is only logged.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, File file, String name) throws IOException {
		LogUtils.i(TAG, "save image of " + name + " to " + file.getAbsolutePath());
		// PNG is lossless, so the quality value has no effect here.
		writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * 保存到系统相册目录（Pictures），文件名取自 name 的最后一段
	 */
	public static File saveFile(Context context, Bitmap bitmap, String name) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Keeps only the last segment and replaces every character other than letters, digits, _,
		// . and - with _; a/b/photo 1.png becomes photo_1.png.jpg.
		String fileName = new File(name).getName().replaceAll("[^\\w.-]", "_");
		if (!fileName.toLowerCase().endsWith(".jpg")) {
			fileName += ".jpg";
		}
		File file = new File(dir, fileName);
		writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 100);
		return file;
	}

	/**
	 * 读取缩略图（约480×800以内）
	 */
	public static Bitmap getSmallBitmap(String path) {
		return getBitmap(path, 480, 800);
	}

	/**
	 * 读取资源图片，不是位图的资源（如形状）画成位图
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 halves memory compared with ARGB_8888 and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		// decodeResource gives null for non-bitmap resources such as shape drawables, so those are
		// drawn at their intrinsic size instead.
		if (bitmap == null) {
			Drawable drawable = context.getResources().getDrawable(resId);
			// Shapes without a set size report -1; clamping to 1 keeps createBitmap from getting a
			// non-positive size.
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			int height = Math.max(drawable.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Power-of-two sample size so that the decoded image has at most maxNumOfPixels pixels and
	 * its short side is not below minSideLength (-1 means no limit).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound keeps the pixel count at or below maxNumOfPixels, and upperBound keeps both
		// sides at or above minSideLength.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		if (upperBound < lowerBound) {
			// When the two limits conflict, the pixel limit wins.
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int sampleSize = 1;
		// Rounds up to a power of two. 4000×3000 with maxNumOfPixels 1,000,000 and no side limit
		// gives ceil(sqrt(12)) = 4, which stays 4; an initial 5 would become 8.
		while (sampleSize < initialSize) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}

	/**
	 * 读取本地图片，缩小到不超过 maxWidth × maxHeight 所需的采样倍数
	 */
	public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			// Doubles while one more halving would keep either side at or above its limit.
			// 4000×3000 with 480×800 passes 2, 4 and 8, and stops at 8 because 250×187 is under
			// both limits.
			while (options.outWidth / (sampleSize * 2) >= maxWidth
					|| options.outHeight / (sampleSize * 2) >= maxHeight) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int getHalvingSampleSize(BitmapFactory.Options options) {
		int i = 0;
		// 3000×2000 shifted once is 1500×1000, still too wide; shifted twice it is 750×500, so the
		// result is 4. Unreadable bounds are -1, which ends the loop at once and gives 1.
		while ((options.outWidth >> i) > MAX_SIDE || (options.outHeight >> i) > MAX_SIDE) {
			i++;
		}
		return 1 << i;
	}

	private static InputStream openInputStream(Context context, Uri uri) throws IOException {
		// No scheme means a plain path, read without the resolver, so context may be null here.
		if (uri.getScheme() == null) {
			return new FileInputStream(uri.getPath());
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		// The resolver can return null instead of a stream; that case becomes an IOException.
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		return in;
	}

	private static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			// no readable EXIF (missing file, not a JPEG, null path)
			return 0;
		}
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
					selection, selectionArgs, null);
			// No matching row, or a query that returns no cursor, gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality)
			throws IOException {
		File dir = file.getParentFile();
		// Missing folders are created first; if that fails, opening the stream throws
		// FileNotFoundException.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
