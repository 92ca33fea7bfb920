package com.cysabex.common.others.thirdparty.onedrive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.onedrivesdk.common.Client;
import com.microsoft.onedrivesdk.picker.IPicker;
import com.microsoft.onedrivesdk.picker.IPickerResult;
import com.microsoft.onedrivesdk.picker.LinkType;
import com.microsoft.onedrivesdk.picker.Picker;
import com.cysabex.chatdialogue.bean.MediaMessageBean;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @ClassName OneDrivedDownload
 * @Description OneDrive 下载
 */
public class OneDrivedDownload extends BaseTitleActivity {
	public static final String ONEDRIVE_APP_ID = "YOUR_ONEDRIVE_APP_ID";
	public static final String RETURN_SELECT_FILE_BEAN = "RETURN_SELECT_FILE_BEAN";
	public static final int RESULT_GET_ONEDRIVE_FILE_BENA = 4002;

	public static final String RETURN_SELECT_IMAGE_PATH = "RETURN_SELECT_IMAGE_PATH";
	public static final int RESULT_GET_ONEDRIVE_IMAGE = 4001;
	public static final int REQUEST_GET_ONEDRIVE_FILE = 4000;


	private IPicker mPicker;
	private TextView mSelectFileTv, mTipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTitleContent(getResources().getString(R.string.cloud_title), null);
		setMainContentView(R.layout.one_drived_download_layout);
		// 创建onedrive的选择器实例
		mPicker = Picker.createPicker(ONEDRIVE_APP_ID);
	}

	@Override
	protected void setListener() {
		mSelectFileTv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The picker opens as soon as the screen starts; the button only reopens it.
		openOneDrived();

	}

	@Override
	protected void initView() {
		// 初始提示
		mTipTv = (TextView) findViewById(R.id.one_drived_download_description_text);
		// 操作按钮
		mSelectFileTv = (TextView) findViewById(R.id.one_drived_download_butn);

	}

	@Override
	protected void viewClick(View v) {
		if (v.getId() == R.id.one_drived_download_butn) {
			openOneDrived();
		}
	}
	
	/**
	 * 打开OneDrived
	 */
	private void openOneDrived() {
		LinkType linkType = LinkType.DownloadLink;
		// Create an intent to pick a file from OneDrive
		Intent saveToOneDriveIntent = Client.createOneDriveIntent("onedrive.intent.action.PICKER", ONEDRIVE_APP_ID);
		// Create an intent to open the Android market place
		Intent marketPlaceIntent = Client.createAndroidMarketPlaceIntent();
        Intent aiMarketplaceIntent = Client.createAmazonMarketPlaceIntent();
		// Fallback order: OneDrive app picker, then Android store, then Amazon store, then a
		// toast.
		if (Client.isAvailable(OneDrivedDownload.this, saveToOneDriveIntent)) {
			// Request a link that can be used for downloading the picked file
			saveToOneDriveIntent.putExtra("linkType", linkType.toString());
			// If the device has the OneDrive app available, open the picker
			startActivityForResult(saveToOneDriveIntent, 61680);
		} else if (Client.isAvailable(OneDrivedDownload.this, marketPlaceIntent)) {
			// If the OneDrive app isn't available, attempt to open the market place
			startActivity(marketPlaceIntent);
		} else if (Client.isAvailable(OneDrivedDownload.this, aiMarketplaceIntent)) {
            startActivity(aiMarketplaceIntent);
        }else {
			// If the device doesn't have a market place for items to show up then the OneDrive
			// picker is unavailable to this device. Show a toast.
			Toast.makeText(OneDrivedDownload.this, getResources().getString(R.string.cannot_start_onedrive), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * OneDrive 返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the image browser's RESULT_GET_ONEDRIVE_IMAGE for REQUEST_GET_ONEDRIVE_FILE is
		// forwarded to the caller unchanged. Every other result is handed to the picker to parse.
		if (requestCode == REQUEST_GET_ONEDRIVE_FILE && resultCode == RESULT_GET_ONEDRIVE_IMAGE) {
			//检索地址，以便于您在应用程式中进行下一步工作。
            String path = data.getStringExtra(RETURN_SELECT_IMAGE_PATH);
            System.out.println("onedrive file local path:"+path);
            setResult(resultCode, data);
            finish();
		} else {
			// Create a Picker Result from the data Intent
			IPickerResult result = mPicker.getPickerResult(requestCode, resultCode, data);

			//检索地址，以便于您在应用程式中进行下一步工作。
			if (result == null) {
				// A null picker result (cancelled or unparseable) closes this screen.
				Toast.makeText(OneDrivedDownload.this, getResources().getString(R.string.not_file_chooser), Toast.LENGTH_LONG).show();
				finish();
			} else {
				fileSupport(data, result);
			}
		}
	}
	
	/**
	 * 文件支持情况
	 * @param data
	 * @param result 
	 */
	@SuppressLint("DefaultLocale") private void fileSupport(Intent data, IPickerResult result) {
		System.out.println(result.getThumbnailLinks());
		String cloudFileType = data.getStringExtra("mimeType");
		// 类型判断
		if (cloudFileType != null) {
			// Upper-cased so the comparison with "IMAGE" ignores case. With no mimeType nothing
			// happens and the screen stays as it is.
			cloudFileType = cloudFileType.toUpperCase(Locale.ROOT);
			// image
			if (cloudFileType.split("/")[0].equals("IMAGE")) {
				ArrayList<String> mImageUrls = new ArrayList<>();
				// 需要传递图片的地址
				mImageUrls.add(result.getLink() + "");

				Intent intent = new Intent(OneDrivedDownload.this, ImageSelectorBrowseActivity.class);
				intent.putExtra("imageUriList", mImageUrls);
				intent.putExtra("EXTRA_IMAGE_SAVE", true);
				// The browser's result comes back through onActivityResult's first branch.
				startActivityForResult(intent, REQUEST_GET_ONEDRIVE_FILE);
			} else {
				// Any non-image type keeps the screen open and relabels the button for another
				// pick.
				fileNotSupport();
			}
		}
	}

	private void returnFielBean(String localPath, IPickerResult result) {
		Intent mIntent = new Intent();
		MediaMessageBean fileBean = new MediaMessageBean(localPath, result);
		mIntent.putExtra(RETURN_SELECT_FILE_BEAN, fileBean);
		setResult(RESULT_GET_ONEDRIVE_FILE_BENA, mIntent);
		finish();
	}
	
    /**
     * 文件不支持
     */
	private void fileNotSupport() {
		mTipTv.setText(R.string.cloud_tip_type_only_image);
		mSelectFileTv.setText(R.string.cloud_button_reselect);
	}
}
