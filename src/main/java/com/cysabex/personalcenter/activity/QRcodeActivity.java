/*
 * Shows a QR code built from a string passed in the launching intent under codeStr, with an
 * optional caption under codeTipStr. The image is created once in initData after initView has
 * bound the views.
 */
package com.cysabex.personalcenter.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.others.scancode.ScanCodeEncoding;
import com.cysabex.standard.R;

public class QRcodeActivity extends BaseTitleActivity {
	/** codeStr：二维码内容  codeTipStr：说明文字*/
	public static final String QR_BUNDLE_CODESTR = "codeStr";
	public static final String QR_BUNDLE_CODE_TIPSTR = "codeTipStr";
	/** 个人信息 */
	public static final String QR_TYPE_HEAD = "XYMobileType";
	/** 查看座席详情demo   座席号(长整型)*/
	public static final char QR_TYPE_SEATE_DETAIL = '1';
	
	/** 查看车辆详情 车辆VIN号：vinCode=车辆VIN码 */
	public  static  final char QR_TYPE_CAR_DETAIL = '2';
	
	/** 会议签到 会议Id：meetingId=XXX&personId=XXX */
	public static final char QR_TYPE_MEETING_SIGIN_IN = '3';
	
	
	/** 查看座席详情demo   区域号(长整型)*/
	public static final char QR_TYPE_REGION_DETAIL = '4';
	

	/** 二维码图片 */
	private ImageView qrIV;
	
	/**
	 * Caption below the code; it stays in its layout default unless a tip extra is supplied.
	 */
	private TextView qrTipTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_qr_code);
		
		setTitleContent(getString(R.string.qr_add_title));
	
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void initData() {
		// codeStr is the exact text encoded, such as the vCard string the personal center sends.
		String codeStr = getIntent().getStringExtra(QR_BUNDLE_CODESTR);
		String codeTip = getIntent().getStringExtra(QR_BUNDLE_CODE_TIPSTR);
	
		try {
			// A WriterException skips the image and the caption, leaving only the title.
			Bitmap qrCodeBitMap = ScanCodeEncoding.createQRCode(codeStr, 800);
			qrIV.setImageBitmap(qrCodeBitMap);
			// The caption is shown only when the extra is present; an empty string still makes it
			// visible.
			if (codeTip != null) {
				qrTipTv.setVisibility(View.VISIBLE);
				qrTipTv.setText(codeTip);
			}
			
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void initView() {
		qrIV = (ImageView) findViewById(R.id.my_qr_code_iv);
		qrTipTv = (TextView) findViewById(R.id.my_qr_code_tip_iv);
	}

	@Override
	protected void viewClick(View view) {
		// No clickable views are handled; every id falls into the empty default branch.
		switch (view.getId()) {
		default:
			break;
		}
		
	}

}
