/*
 * Takes a picture from the cloud picker through to the headline being written, along the chain
 * PublishHeadLineActivity, then OneDrivedDownload, then ImageSelectorBrowseActivity. The picture
 * is first uploaded to a download link so it can be fetched. A fake resolve entry lets the picker
 * intent resolve. Each screen's result is then handed back up the same chain in reverse order.
 */
package com.cysabex.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.cysabex.AppTestBase;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.others.thirdparty.onedrive.OneDrivedDownload;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.headline.activity.PublishHeadLineActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A picture picked in OneDrive is downloaded in the browser's save mode and handed to the headline being written. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest extends AppTestBase {

	/**
	 * The order matters: the bytes must be at the link, and the picker must be installed, before
	 * the publish screen offers the cloud source.
	 */
	@Test
	public void pickPictureFromOneDrive() throws Exception {
		// Keeps the PNG bytes so the downloaded file can be compared byte for byte.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// the picture in the user's OneDrive, served at its download link
		String link = "http://xymobile-others.oss-cn-shenzhen.aliyuncs.com:8080/onedrive" + System.nanoTime() + ".png";
		// The nanoTime suffix gives each run its own link. The assertion below requires the PUT to
		// be answered with 200 before anything reads the link.
		HttpURLConnection put = (HttpURLConnection) new URL(link).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(png.toByteArray());
		assertEquals(200, put.getResponseCode());
		// the OneDrive app is installed and answers its picker intent
		ResolveInfo oneDrive = new ResolveInfo();
		oneDrive.activityInfo = new ActivityInfo();
		oneDrive.activityInfo.packageName = "com.microsoft.skydrive";
		oneDrive.activityInfo.name = "Picker";
		// Without a resolve entry for this action, the picker intent would not resolve in this
		// JVM.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("onedrive.intent.action.PICKER"), oneDrive);

		registerAndLogIn("od");
		PublishHeadLineActivity publish = Robolectric.buildActivity(PublishHeadLineActivity.class).setup().get();
		GridView grid = (GridView) publish.findViewById(R.id.gridv_dynamic_select_img);
		// The grid's last tile is the add tile, so the count before the pick is the baseline for
		// the final check.
		int before = grid.getAdapter().getCount();
		grid.performItemClick(null, before - 1, 0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The add tile opens a popup window, and its cloud item starts OneDrivedDownload.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_cloud).performClick();
		OneDrivedDownload cloud = next(publish, OneDrivedDownload.class);
		// Kept so the download screen's result can later be returned to the publish screen.
		Intent cloudIntent = lastStarted;
		Intent picker = shadowOf(cloud).getNextStartedActivity();
		assertEquals("onedrive.intent.action.PICKER", picker.getAction());
		// Delivers the picker's answer: a download link and a MIME type.
		shadowOf(cloud).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("link", link).putExtra("mimeType", "image/png"));

		final ImageSelectorBrowseActivity browse = next(cloud, ImageSelectorBrowseActivity.class);
		Intent browseIntent = lastStarted;
		// The browse screen must be in save mode, where commit keeps the file and returns its
		// path.
		assertTrue(browse.getIntent().getBooleanExtra(ImageSelectorBrowseActivity.EXTRA_IMAGE_SAVE, false));
		// The static lastClickTime is zeroed before every poll's click, so repeated commit taps in
		// the wait are not measured against the previous one.
		java.lang.reflect.Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		// Commit finishes the screen only once the download is done, so the click is retried until
		// the screen is finishing.
		waitUntil("the picture downloaded and kept", () -> {
			lastClick.setLong(null, 0);
			browse.findViewById(R.id.tv_title_commit).performClick();
			return browse.isFinishing();
		});
		// 4001 is the result code the browse screen sets in save mode.
		assertEquals(4001, shadowOf(browse).getResultCode());
		String path = shadowOf(browse).getResultIntent().getStringExtra(OneDrivedDownload.RETURN_SELECT_IMAGE_PATH);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new java.io.File(path).toPath()));
		// Results travel back up: from browse to the download screen, which then finishes, and
		// from there to the publish screen.
		returnResult(browse, cloud, browseIntent);
		assertTrue(cloud.isFinishing());
		returnResult(cloud, publish, cloudIntent);
		// One more tile than before means the downloaded picture joined the headline's pictures.
		assertEquals(before + 1, grid.getAdapter().getCount());
	}
}
