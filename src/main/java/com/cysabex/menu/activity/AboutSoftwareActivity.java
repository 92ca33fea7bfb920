/*
 * Shows the about-software page: a product description chosen by app type, a QR code of the
 * download address and the installed version name. initView must find the rows before setListener
 * attaches this activity to them. viewClick then routes each click: the download row opens a copy,
 * share or open dialog for the download address, the product row opens the guide pages, the update
 * row opens the update record and the left title icon closes the page.
 */
package com.cysabex.menu.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.others.scancode.ScanCodeEncoding;
import com.cysabex.common.others.updateshare.SharePupupWindow;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.login.activity.GuidePageActivity;
import com.cysabex.standard.R;

/**
 * 关于软件activity
 */
public class AboutSoftwareActivity extends BaseTitleActivity {
	/**
	 * With D on, the download address is logged when the page data loads.
	 */
	@SuppressWarnings("unused")
	private static final boolean D = true;
	private static final String TAG = AboutSoftwareActivity.class.getName();
	private TextView mSoftwareProduceTv;
	private ImageView mZxingIv;
	private TextView mAppNameTv;
	/**
	 * Built once when the class loads, from the base info at that moment, so CysaBexApp base info
	 * must be ready before this class is first used.
	 */
	public static final String appDownLoadUri = "http://download.example:8080/app/download.html?industryType="
			+ CysaBexApp.getBaseInfo().getIndustrytype() + "&appType=" + CysaBexApp.getBaseInfo().getAppTypeNum();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.common_activity_about);
	}

	private RelativeLayout mAboutProductRl, mAboutUpdateRl, mAboutDownloadRl;
	private TextView tv_about_software_produce;

	/**
	 * The views set by initView must exist before this runs; the right title call passes no
	 * listener.
	 */
	@Override
	protected void setListener() {
		mAboutUpdateRl.setOnClickListener(this);
		mAboutProductRl.setOnClickListener(this);
		mAboutDownloadRl.setOnClickListener(this);
		setTitleLeftListener(0, this);
		setTitleRightListener(2, null);
	}

	@Override
	protected void initData() {

		addTitleContent(getString(R.string.about_software), null);
		if (D)
			Log.i("app download url:", appDownLoadUri);
		// Each of the three app types gets its own description; any other type leaves the text
		// from the layout.
		if (AppBean.AppType.CLIENTC == CysaBexApp.getBaseInfo().getAppType()) {
			tv_about_software_produce.setText(getResources().getString(R.string.app_name) + ": " +

			getResources().getString(R.string.c_product_description));
		} else if (AppBean.AppType.CLIENTS == CysaBexApp.getBaseInfo().getAppType()) {
			tv_about_software_produce.setText(getResources().getString(R.string.app_name) + ": " +

			getResources().getString(R.string.s_product_description));

		} else if (AppBean.AppType.CLIENTM == CysaBexApp.getBaseInfo().getAppType()) {
			tv_about_software_produce.setText(getResources().getString(R.string.app_name) + ": " +

			getResources().getString(R.string.m_product_description));
		}

		// 生成二维码
		try {
			// A null bitmap returns from initData at once, so the version name below is then never
			// set.
			Bitmap bitmap = ScanCodeEncoding.createQRCode(appDownLoadUri, 800);
			if (bitmap == null) {
				return;
			}
			mZxingIv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// 获取版本号
		try {
			// Reads this package's own version name. If the package cannot be found, the error is
			// logged and the text keeps its layout value.
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			mAppNameTv.setText(getString(R.string.app_name) + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {

		LinearLayout ll_head = (LinearLayout) findViewById(R.id.ll_about_head);
		ImageView iv_head = (ImageView) ll_head.findViewById(R.id.iv_about_icon);
		iv_head.setImageResource(ResourceUtils.getDrawableResourceByName("app_icon"));
		mZxingIv = (ImageView) findViewById(R.id.iv_about_zxing_image);
		mAboutProductRl = (RelativeLayout) findViewById(R.id.about_product);
		mAboutUpdateRl = (RelativeLayout) findViewById(R.id.aboutupdate);
		mAboutDownloadRl = (RelativeLayout) findViewById(R.id.about_download);
		about_iv = (ImageView) findViewById(R.id.about_iv);
		tv_about_software_produce = (TextView) findViewById(R.id.tv_about_software_produce);
		mAppNameTv = (TextView) findViewById(R.id.tv_versionName);

	}

	private ImageView about_iv;

	private void showShare() {
		String title = getResources().getString(R.string.i_be_use) + getString(R.string.app_name) + ","
				+ getResources().getString(R.string.Little_friends_come_download);
		// The popup is anchored on the download row and points at the download address, with the
		// same text as both title and description.
		SharePupupWindow pupupWindow = new SharePupupWindow(this, mAboutDownloadRl, 0,null);
		pupupWindow.setWebURL(appDownLoadUri);
		pupupWindow.setWebTitle(title);
		pupupWindow.setDescription(title);
		pupupWindow.setResourceId(ResourceUtils.getDrawableResourceByName("share_out_icon"));
	}

	/**
	 * The dialog order matters: index 0 copies, index 1 shares and any other index opens the
	 * address.
	 */
	private String[] downloadLinkURLOptionItems = new String[] { "复制", "分享", "打开" };

	@Override
	protected void viewClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.about_download) {
			DialogUtils.showListDialog(this, null, downloadLinkURLOptionItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int index) {

					if (index == 0) {

						ClipData myClip;
						String text = appDownLoadUri;

						// The download address goes to the clipboard as plain text under the label
						// "text".
						myClip = ClipData.newPlainText("text", text);
						ClipboardManager myClipboard;
						myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						myClipboard.setPrimaryClip(myClip);

					} else if (index == 1) {
						showShare();
					} else {

						Intent intent = new Intent();
						// Hands the download address to whichever app takes the VIEW action.
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(appDownLoadUri);
						intent.setData(content_url);
						startActivity(intent);
					}

				}
			});
		} else if (viewId == R.id.about_product) {
			ActivityUtils.startActivity(this, GuidePageActivity.class, null);
		} else if (viewId == R.id.aboutupdate) {
			ActivityUtils.startActivity(this, AboutSoftWareRecordActivity.class, null);
		} else if (viewId == R.id.iv_head_title_left) {
			finish();
		}

	}
}
