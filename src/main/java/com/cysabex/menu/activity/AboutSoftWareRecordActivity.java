/*
 * Hosts the software record fragment in fl_record_activity, but closes at once when opened in
 * landscape.
 */
package com.cysabex.menu.activity;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cysabex.common.base.BaseActivity;
import com.cysabex.standard.R;

public class AboutSoftWareRecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_about_software_activity);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		} else {
			// Added only on first creation, because a restored activity's fragment manager
			// re-creates the fragment it already had.
			if (savedInstanceState == null) {
				Fragment clearthecacheFragment = new AboutSoftWareRecordFragement();
				getFragmentManager().beginTransaction().add(R.id.fl_record_activity, clearthecacheFragment).commit();
			}
		}
	}
}
