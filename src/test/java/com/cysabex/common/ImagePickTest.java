/*
 * Drives the group-head and multi-pick screens of the image selector against an in-memory media
 * store registered under the platform's media authority. MediaStoreProvider keeps its pictures in
 * a static list whose indices are the ids in the content URIs it hands out, so the tests and the
 * selector read and write the same files. The picture helper writes real PNG files for the
 * provider to list. pickAndShoot covers a gallery pick and then a camera shot. pickSeveral covers
 * the two-picture limit and the order in which the chosen paths come back.
 */
package com.cysabex.common;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cysabex.AppTestBase;
import com.cysabex.common.others.imageselector.ImageSelectorActivity;
import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.relationship.activity.GroupBuildActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picking pictures from the phone's gallery (the system's media store) and from its camera. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest extends AppTestBase {

	/** The system's media store: its pictures (newest last) and the entries the camera writes into. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, so it is shared by every provider instance and every test in this JVM; an
		 * entry's index is its id, and each test adds to it before the selector queries.
		 */
		static final List<File> pictures = new ArrayList<File>();

		/**
		 * Returning true reports the provider as ready; it has no other state to set up.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns a single DATA column holding file paths, which the selector reads as picture
		 * locations.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// Walks from the end so the newest picture comes first: with old.png at 0 and new.png
			// at 1, the rows are new.png, then old.png.
			for (int i = pictures.size() - 1; i >= 0; i--) {
				// The general images URI matches every entry; a URI with an appended id matches
				// only the entry at that index. Any other URI without an id makes parseId throw.
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i) {
					cursor.addRow(new Object[] {pictures.get(i).getPath()});
				}
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// A camera entry becomes a cache-dir file named after the TITLE value plus ".jpg".
			// Nothing is written to it yet; the test fills it after the capture intent is seen.
			pictures.add(new File(getContext().getCacheDir(), values.getAsString(MediaStore.Images.Media.TITLE) + ".jpg"));
			// The returned id is the new entry's index, so openFile and query find this same file
			// through the URI.
			return ContentUris.withAppendedId(uri, pictures.size() - 1);
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the file at the URI's id as an index, in the mode the caller asked for; an id
			// past the end of the list throws.
			return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/**
	 * Writes a blank ARGB_8888 bitmap of the given size as PNG and returns the file, so that
	 * callers can add it to the provider in one expression.
	 */
	private static File picture(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Group head (single pick with camera): a gallery picture is handed back; a camera shot comes back resized, as result 1. */
	@Test
	public void pickAndShoot() throws Exception {
		// Must run before the selector opens, so that the activity's media queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// new.png is added after old.png, so query lists it first.
		MediaStoreProvider.pictures.add(picture(new File(dir, "old.png"), 20, 20));
		MediaStoreProvider.pictures.add(picture(new File(dir, "new.png"), 30, 30));
		// The group screen below needs a signed-in user.
		registerAndLogIn("pic");
		GroupBuildActivity build = Robolectric.buildActivity(GroupBuildActivity.class).setup().get();
		click(build, R.id.iv_common_head);
		ImageSelectorActivity selector = next(build, ImageSelectorActivity.class);
		GridView grid = (GridView) selector.findViewById(R.id.common_imageselector_grid);
		// Three tiles: the camera tile at position 0, then the two pictures, newest first.
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 is the first picture tile, new.png. In single pick, one tap is enough to
		// finish the screen with that path.
		grid.performItemClick(null, 1, 0);
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(new File(dir, "new.png").getPath(),
				shadowOf(selector).getResultIntent().getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT).get(0));

		click(build, R.id.iv_common_head);
		// Fetches the intent that the second tap started, so that a fresh selector can be built
		// from it and driven through the camera path.
		Intent started = started(build, ImageSelectorActivity.class);
		ActivityController<ImageSelectorActivity> camera = Robolectric.buildActivity(ImageSelectorActivity.class, started).setup();
		grid = (GridView) camera.get().findViewById(R.id.common_imageselector_grid);
		// Position 0 is the camera tile; tapping it should start a capture intent whose
		// EXTRA_OUTPUT is a URI this provider issued through insert.
		grid.performItemClick(null, 0, 0);
		Intent shoot = shadowOf(camera.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands for the camera saving a 2000x1500 shot into the file behind the output URI.
		picture(MediaStoreProvider.pictures.get((int) ContentUris.parseId(output)), 2000, 1500);
		final File shot = MediaStoreProvider.pictures.get((int) ContentUris.parseId(output));
		// the media store hands out the file's bytes (a plain stream: this JVM cannot close a ParcelFileDescriptor stream)
		shadowOf(camera.get().getContentResolver()).registerInputStreamSupplier(output, () -> {
			try {
				return new java.io.FileInputStream(shot);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		// A pause and then a resume, as when the camera app returns, is the step after which the
		// selector sets its result.
		camera.pause().resume();
		// The camera path reports result code 1, not RESULT_OK, and returns the output URI as a
		// single string rather than a list.
		assertEquals(1, shadowOf(camera.get()).getResultCode());
		assertEquals(output.toString(), shadowOf(camera.get()).getResultIntent().getStringExtra(ImageSelectorActivity.EXTRA_RESULT));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, so outWidth is the stored width without
		// decoding any pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(MediaStoreProvider.pictures.get((int) ContentUris.parseId(output)).getPath(), size);
		// A width under 2000 shows the file behind the URI was rewritten smaller than the
		// 2000-pixel shot.
		assertTrue(size.outWidth + "", size.outWidth < 2000);
	}

	/** Headline pictures (multi pick, at most 2): two are chosen, a third is refused, "complete" hands both back. */
	@Test
	public void pickSeveral() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Cleared here so that p0, p1 and p2 take ids 0 to 2 whatever the earlier tests added.
		MediaStoreProvider.pictures.clear();
		for (int i = 0; i < 3; i++) {
			MediaStoreProvider.pictures.add(picture(new File(dir, "p" + i + ".png"), 20, 20));
		}
		registerAndLogIn("pics");
		GroupBuildActivity host = Robolectric.buildActivity(GroupBuildActivity.class).setup().get();
		// Opens the selector straight from the host, with the arguments for a multi pick of at
		// most two.
		ImageSelectorUtils.show(host, 2, true, 2);
		ImageSelectorActivity selector = next(host, ImageSelectorActivity.class);
		GridView grid = (GridView) selector.findViewById(R.id.common_imageselector_grid);
		// Position 0 holds the camera tile, so positions 1 and 2 are p2 and p1, newest first.
		grid.performItemClick(null, 1, 0);
		grid.performItemClick(null, 2, 0);
		// Position 3 is p0, the third picture. It is refused, and the toast text carries the limit
		// of 2.
		grid.performItemClick(null, 3, 0);
		assertEquals(selector.getString(R.string.common_imageselector_max_count, 2), lastToast());
		// The title bar's commit hands back everything chosen so far.
		click(selector, R.id.tv_title_commit);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		ArrayList<String> chosen = shadowOf(selector).getResultIntent().getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
		assertEquals(2, chosen.size());
		// Paths come back in the order they were tapped, p2 then p1.
		assertEquals(new File(dir, "p2.png").getPath(), chosen.get(0));
		assertEquals(new File(dir, "p1.png").getPath(), chosen.get(1));
	}
}
