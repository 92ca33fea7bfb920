/*
 * Screen that lists cache categories with their sizes and clears a category when its row is
 * tapped. initData maps each position in the string array to an OSS bucket (0 chat, 1 information,
 * 2 headline, the rest others) and labels each row with that bucket's size from MenuBo.
 * onItemClick uses the same mapping to clear the bucket and relabels the row as empty.
 */
package com.cysabex.menu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.FileOssManager.OSSBucketType;
import com.cysabex.menu.adapter.ClearCacheAdapter;
import com.cysabex.menu.bo.MenuBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class ClearCacheActivity extends BaseTitleActivity implements
		AdapterView.OnItemClickListener {
	private static final boolean D = true;
	private static final String TAG = ClearCacheActivity.class.getName();
	private ListView mListView = null;
	private List<String> cacheList = null;
	private ClearCacheAdapter cacheAdapter = null;
	private String[] titleArray = null;
	private MenuBo  menuBo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setMainContentView(R.layout.menu_clear_cache_activity);

	}	

	@Override
	protected void setListener() {

		mListView.setOnItemClickListener(this);

		// Uses BaseMenuFragment's image-id constants: the left image keeps its picture with this
		// activity as listener, and the right image is hidden with no listener.
		this.setTitleLeftListener(BaseMenuFragment.DEFANLT_IMAGE_ID, this);

		this.setTitleRightListener(BaseMenuFragment.INVISIBLE_IMAGE_ID, null);
	}

	@Override
	protected void initData() {
		this.addTitleContent(this.getString(R.string.clearcache), null);
		titleArray = getResources().getStringArray(R.array.clear_cache_arrray);
		cacheList = new ArrayList<String>();
		menuBo = new MenuBo(this);
		double fileSize;
		for (int i = 0; i < titleArray.length; i++) {
			OSSBucketType buckType;
			// This mapping must match the one in onItemClick, or a tap would clear a different
			// bucket than the row shows.
			switch (i) {
			case 0:
				buckType = OSSBucketType.ChatBucket;
				break;
			case 1:
				buckType = OSSBucketType.InformationBucket;
				break;
			case 2:
				buckType = OSSBucketType.HeadlineBucket;
				break;
			default:
				buckType = OSSBucketType.OthersBucket;
				break;
			}
			fileSize = menuBo.getFileCacheSize(buckType);
			// The double is printed with Java's default format, so a size of 2.0 gives the label
			// title plus "(2.0M)".
			cacheList.add(titleArray[i]+"("+fileSize+"M)");
		}
		cacheAdapter = new ClearCacheAdapter(this);
		cacheAdapter.setItems(cacheList);
		mListView.setAdapter(cacheAdapter);
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.lv_menulist);
	}

	@Override
	protected void viewClick(View view) {

		switch (view.getId()) {

		case R.id.iv_head_title_left:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		OSSBucketType buckType;
		switch (index) {
		case 0:
			buckType = OSSBucketType.ChatBucket;
			break;
		case 1:
			buckType = OSSBucketType.InformationBucket;
			break;
		case 2:
			buckType = OSSBucketType.HeadlineBucket;
			break;
		default:
			buckType = OSSBucketType.OthersBucket;
			break;
		}
		menuBo.celearnFileCache(buckType);
		// The label is set to zero without measuring the cache again after clearing.
		cacheList.set(index, titleArray[index]+"(0.0M)");
		cacheAdapter.setItems(cacheList);
		// Rebinds the tapped row by passing it as convertView, and the returned view is discarded.
		mListView.getAdapter().getView(index, arg1, mListView);

	}

}
