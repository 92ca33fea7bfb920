/*
 * Screen that shows scanned text: initView looks up the text view and initData fills it from the
 * "result" extra, leaving it empty when the extra is missing.
 */
package com.cysabex.common.others.scancode;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.standard.R;

/**
 * ClassName:DefaultScanResultActivity
 * Description 显示扫码得到的文字（extra "result"）
 */
public class DefaultScanResultActivity extends BaseTitleActivity {

	private TextView mResultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.common_scan_result);
		setTitleContent(getString(R.string.common_scan_result_title));
	}

	@Override
	protected void initView() {
		mResultTv = (TextView) findViewById(R.id.common_scan_result_text);
	}

	@Override
	protected void initData() {
		mResultTv.setText(getIntent().getStringExtra("result"));
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void viewClick(View v) {
	}
}
