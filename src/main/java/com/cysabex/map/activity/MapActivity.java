/*
 * Puts a MapAroundFragement under this screen's map title and passes the launching intent's extras
 * to it as its arguments.
 */
package com.cysabex.map.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.map.MapAroundFragement;
import com.cysabex.standard.R;

public class MapActivity extends BaseTitleActivity {

	private MapAroundFragement mapAroundFragement;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setMainContentView(R.layout.map_activity);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		// The intent must carry extras; otherwise bundle is null and putBoolean below throws.
		Bundle bundle = getIntent().getExtras();
		// The same bundle, with "isSubView" set, becomes the fragment's arguments, so the fragment
		// hides its own title bar under this screen's title.
		bundle.putBoolean("isSubView", true);
		setTitleContent(getResources().getString(R.string.map));
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// A fragment already in the container, such as one restored after recreation, is reused
		// and only shown. Only a newly created fragment receives the bundle as arguments.
		if (mapAroundFragement == null) {
			mapAroundFragement = (MapAroundFragement) manager.findFragmentById(R.id.map_activity_framelayout);
		}
		if (mapAroundFragement == null) {
			mapAroundFragement = new MapAroundFragement();
			mapAroundFragement.setArguments(bundle);
			transaction.add(R.id.map_activity_framelayout, mapAroundFragement);
		} else {
			transaction.show(mapAroundFragement);
		}
		transaction.commit();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void viewClick(View arg0) {
		
	}
}
