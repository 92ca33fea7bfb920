package com.cysabex.common.others.thirdparty.onedrive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.microsoft.onedrivesdk.common.Client;
import com.microsoft.onedrivesdk.saver.ISaver;
import com.microsoft.onedrivesdk.saver.Saver;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.standard.R;

/**
 * @ClassName OneDrivedUploading
 * @Description OneDrive 上传
 */
public class OneDrivedUploading {
	/**
	 * OneDrive 应用识别号
	 */
	private static final String ONEDRIVE_APP_ID = "YOUR_ONEDRIVE_APP_ID";
	/** 代表需要将数据存储到OneDrive的对象 */
	private static ISaver mSaver;

	/**
	 * Package-private; callers use the static setUploading.
	 */
	OneDrivedUploading() {
	}

	public static void setUploading(Activity mActivity, String name, String path) {
		// Create a Saver. 创建一个store实例（存储）
		mSaver = Saver.createSaver(ONEDRIVE_APP_ID);

		// 存储文件
		String filename = name;
		// A null name returns silently; only a null path shows a message.
		if (filename == null) {
			return;
		}
		String localFilePath = path;
		if (localFilePath == null) {
			CommonUtils.showToast(mActivity, mActivity.getResources().getString(R.string.path_not_null));
		} else {

			// Create an intent to store the file
			Intent saveToOneDriveIntent = Client.createOneDriveIntent("onedrive.intent.action.SAVER", ONEDRIVE_APP_ID);

			saveToOneDriveIntent.putExtra("filename", filename);

			// Pass the local file as a URI
			saveToOneDriveIntent.putExtra("data", Uri.parse("file://" + localFilePath));

			// Create an intent to open the Android market place
			Intent marketPlaceIntent = Client.createAndroidMarketPlaceIntent();
			Intent amazonMarketPlaceIntent = Client.createAmazonMarketPlaceIntent();

			if (Client.isAvailable(mActivity, saveToOneDriveIntent)) {
				// If the device has the OneDrive app available, attempt to
				// upload the file
				mActivity.startActivityForResult(saveToOneDriveIntent, 300);
			} else if (Client.isAvailable(mActivity, marketPlaceIntent)) {
				// If the OneDrive app isn't available, attempt to open the
				// market place
				mActivity.startActivity(marketPlaceIntent);
			} else if (Client.isAvailable(mActivity, amazonMarketPlaceIntent)) {
				mActivity.startActivity(amazonMarketPlaceIntent);
			} else {
				// If the device doesn't have a market place for items to show
				// up then the OneDrive
				// Saver is unavailable to this device. Show a toast.
				Toast.makeText(mActivity, "Unable to start the OneDrive saver or device market place", Toast.LENGTH_LONG).show();
			}
		}
	}

}
